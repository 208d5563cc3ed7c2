package cn.mellator.user.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView.ScaleType;

import com.quamedex.bases.net.request.HttpUtils;
import com.quamedex.bases.net.request.IParser;
import com.quamedex.bases.net.request.Request;
import com.quamedex.bases.net.request.RequestCallback;
import com.quamedex.bases.utils.DFLog;

import java.util.Map;

public class ImageRequest{

    private static final String TAG          = "ImageRequest";
    private              ScaleType mScaleType;

    private final Bitmap.Config mDecodeConfig;
    private final String        mUrl;
    private final int           mMaxWidth;
    private final int           mMaxHeight;


    /**
     * 解码默认为RGB_565
     *
     * @param url
     *            请求
     */
    public ImageRequest(String url) {
        // A width and height of 0 mean the image is decoded at full size.
        this(url, 0, 0, ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565);
    }


    /**
     * 创建新的图片请求，带上宽度和高度
     *
     * @param url
     *            网络地址
     * @param maxWidth
     *            最大宽度
     * @param maxHeight
     *            最大高度
     * @param scaleType
     *            图片缩小类型
     * @param decodeConfig
     *            解码模式
     */
    public ImageRequest(String url, int maxWidth, int maxHeight, ScaleType scaleType,
                        Bitmap.Config decodeConfig) {
        mUrl = (url);
        mDecodeConfig = decodeConfig;
        mScaleType = scaleType;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
    }


    private class ImageParser implements IParser<Bitmap>{

        @Override
        public Bitmap parse(Request request, byte[] data, Map<String, String> responseHeaders, Class<?> clazz) {
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            Bitmap bitmap;
            // If both limits are 0, the image is decoded in one pass with no resizing.
            if (mMaxWidth == 0 && mMaxHeight == 0) {
                decodeOptions.inPreferredConfig = mDecodeConfig;
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
            } else {
                // If we have to resize this image, first get the natural bounds.
                // 如果我们不得不重新调整图片的大小，首先获取自然界限。
                decodeOptions.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, this call only fills outWidth and outHeight and
                // returns no bitmap.
                BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
                int actualWidth = decodeOptions.outWidth;
                int actualHeight = decodeOptions.outHeight;

                // Then compute the dimensions we would ideally like to decode to.
                // 然后计算我们希望解码的尺寸。
                int desiredWidth = getResizedDimension(mMaxWidth, mMaxHeight,
                        actualWidth, actualHeight, mScaleType);
                // Arguments are swapped, so the same routine computes the height.
                int desiredHeight = getResizedDimension(mMaxHeight, mMaxWidth,
                        actualHeight, actualWidth, mScaleType);

                // Decode to the nearest power of two scaling factor.
                // 解码为最接近的2次幂
                decodeOptions.inJustDecodeBounds = false;

                // A power-of-two sample size cuts memory use but can leave the image larger than
                // the desired size.
                decodeOptions.inSampleSize =
                        calculateInSampleSize(actualWidth, actualHeight, desiredWidth, desiredHeight);
                Bitmap tempBitmap =
                        BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);

                // If necessary, scale down to the maximal acceptable size.
                // 如果有必要,最大限度的缩小到可接受的尺寸。
                if (tempBitmap != null && (tempBitmap.getWidth() > desiredWidth ||
                        tempBitmap.getHeight() > desiredHeight)) {
                    // Scales exactly to the desired size, then recycles the larger temporary
                    // bitmap.
                    bitmap = Bitmap.createScaledBitmap(tempBitmap,
                            desiredWidth, desiredHeight, true);
                    tempBitmap.recycle();
                } else {
                    bitmap = tempBitmap;
                }
            }

            if (bitmap == null) {
                return null;
            } else {
                return bitmap;
            }
        }


    }

    static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        // Returns the largest power of two that does not exceed the smaller of the two ratios.
        // Example: 1000x800 to 300x300 gives ratios 3.33 and 2.67, so the result is 2.
        final double ratio = Math.min((double) width / reqWidth, (double) height / reqHeight);
        float n = 1.0f;
        while ((n * 2) <= ratio) {
            n *= 2;
        }

        return (int) n;
    }

    /**
     *
     * @param reqPrimary 期望的照片 宽或者高
     * @param reqSecondary 期望的另外照片 宽或者高
     * @param actualPrimary 原始照片 宽或者高
     * @param actualSecondary 原始照片 宽或者 高 与 期望照片的另一值对应
     * @param scaleType 缩放类型
     * @return
     */
    private static int getResizedDimension(int reqPrimary, int reqSecondary, int actualPrimary,
                                           int actualSecondary, ScaleType scaleType) {

        // If no dominant value at all, just return the actual.
        // 原始值
        if ((reqPrimary == 0) && (reqSecondary == 0)) {
            // With no limits at all, the original size is kept.
            return actualPrimary;
        }

        // If ScaleType.FIT_XY fill the whole rectangle, ignore ratio.
        // FIT_XY 以高度或者宽度 为基准，则忽略另一值（低优）
        if (scaleType == ScaleType.FIT_XY) {
            // FIT_XY ignores aspect ratio and returns the requested value as is, or the actual one
            // if it is 0.
            if (reqPrimary == 0) {
                return actualPrimary;
            }
            return reqPrimary;
        }

        // If primary is unspecified, scale primary to match secondary's scaling ratio.
        if (reqPrimary == 0) {
            // The primary side follows the secondary side's scale. Example: secondary 400
            // requested as 200 gives ratio 0.5, so a primary of 600 becomes 300.
            double ratio = (double) reqSecondary / (double) actualSecondary;
            return (int) (actualPrimary * ratio);
        }

        // 另一期望值为0时，直接使用当前期望值
        if (reqSecondary == 0) {
            return reqPrimary;
        }

        // 按原始宽高比计算
        double ratio = (double) actualSecondary / (double) actualPrimary;
        int resized = reqPrimary;

        // If ScaleType.CENTER_CROP fill the whole rectangle, preserve the aspect ratio.
        // CENTER_CROP 铺满  保证AspectRatio ，采用更高的一值作为基准。
        if (scaleType == ScaleType.CENTER_CROP) {
            // CENTER_CROP grows the primary side until the secondary side covers the request.
            // Example: 300x300 from 1000x800 gives 300 * 0.8 = 240, which is below 300, so the
            // width becomes 375.
            if ((resized * ratio) < reqSecondary) {
                resized = (int) (reqSecondary / ratio);
            }
            return resized;
        }

        // 否则，以当前值 作为基准
        if ((resized * ratio) > reqSecondary) {
            resized = (int) (reqSecondary / ratio);
        }
        return resized;
    }

    public void request(final ImageLoader.ImageListener imageListener) {
        /**
         * 图片解码，遵循最大宽高原则
         */
        IParser<Bitmap> iParser = new ImageParser();

        Request.Builder builder = new Request.Builder();
        Request request = builder.method("GET")
                                .url(mUrl)
                                .parser(iParser)
                                .callback(new RequestCallback<Bitmap>() {
                                    @Override
                                    public void onError(Exception ex) {
                                        if (imageListener != null) imageListener.onError(ex);
                                    }

                                    @Override
                                    public void onSuccess(Bitmap bitmap) {
                                        DFLog.d(TAG, "onSuccess %s", bitmap);
                                        if (imageListener != null) imageListener.onResponse(bitmap, false);
                                    }
                                }).build();

        // Both outcomes reach the listener through RequestCallback. A null listener is ignored.
        HttpUtils.get().request(request);
    }
}
