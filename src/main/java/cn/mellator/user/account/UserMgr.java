/*
 * Keeps the signed-in token and user in memory and mirrors each to its own JSON file obtained from
 * LocalData, serving as the IUser store. The shared instance loads both files when created and
 * drops everything through clear if either fails to parse; later reads fall back to the file only
 * while the field is still null. Saves set the field first and then the file, and a null token is
 * persisted as an empty Token stamped with the current time rather than removed.
 */
package cn.mellator.user.account;

import android.content.Context;
import android.text.TextUtils;

import cn.mellator.user.bean.Token;
import cn.mellator.user.bean.UserBean;
import cn.mellator.user.util.FileUtils;
import cn.mellator.user.util.LocalData;

import com.quamedex.bases.utils.DFLog;

import org.json.JSONObject;

public class UserMgr implements IUser {

    private static final String TAG = "UserMgr";

    private volatile UserBean mUserBean;

    private volatile Token mTokenBean;

    /**
     * Lock for token reads and writes, so a lazy file load cannot interleave with a save; the user
     * field has no such lock.
     */
    private final Object tokenObject = new Object();

    private static volatile UserMgr INSTANCE;

    private Context mContext;

    public static UserMgr get(Context context) {
        if (INSTANCE == null) {
            synchronized (UserMgr.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UserMgr(context);
                }
            }
        }
        return INSTANCE;
    }

    public UserMgr(Context context) {
        mContext = context;
        String cache = FileUtils.readFileByPath(LocalData.getTokenFile(mContext).getAbsolutePath());
        String cacheUser = FileUtils.readFileByPath(LocalData.getUserFile(mContext).getAbsolutePath());
        try {
            if (!TextUtils.isEmpty(cache)) {
                mTokenBean = Token.json2Bean(new JSONObject(cache));
            }
            if (!TextUtils.isEmpty(cacheUser)) {
                mUserBean = UserBean.json2Bean(new JSONObject(cacheUser));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            // A corrupt file in either slot discards both, including a token that parsed fine.
            clear();
        }
    }

    @Override
    public void clear() {
        DFLog.e(TAG, "clear account");
        mTokenBean = null;
        mUserBean = null;
        FileUtils.deleteFile(LocalData.getUserFile(mContext).getAbsolutePath());
        try {
            // The empty token carries a current tokenTime, so a comparison of token times, as in
            // compareTokenTime, rejects any token stamped earlier than this clear.
            Token nullToken = new Token();
            nullToken.setTokenTime(System.currentTimeMillis());
            FileUtils.writeDataToFile(LocalData.getTokenFile(mContext).getAbsolutePath(), nullToken.convert2Json().toString(), false);
        } catch (Exception e) {
            e.printStackTrace();
            FileUtils.deleteFile(LocalData.getTokenFile(mContext).getAbsolutePath());
        }
    }

    @Override
    public void checkTokenValid() {

    }

    @Override
    public Token getTokenBean() {
        synchronized (tokenObject) {
            // Re-reads the file only while nothing is cached; a parse failure here just logs and
            // returns null, without clearing as the constructor does.
            if (mTokenBean == null) {
                String cache = FileUtils.readFileByPath(LocalData.getTokenFile(mContext).getAbsolutePath());
                try {
                    if (!TextUtils.isEmpty(cache)) {
                        mTokenBean = Token.json2Bean(new JSONObject(cache));
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
        return mTokenBean;
    }

    @Override
    public UserBean getUser() {
        // Same lazy file fallback as getTokenBean, but without the lock.
        if (mUserBean == null) {
            String cacheUser = FileUtils.readFileByPath(LocalData.getUserFile(mContext).getAbsolutePath());
            try {
                if (!TextUtils.isEmpty(cacheUser)) {
                    mUserBean = UserBean.json2Bean(new JSONObject(cacheUser));
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return mUserBean;
    }

    @Override
    public void saveTokenBean(Token tokenBean) {
        synchronized (tokenObject) {
            mTokenBean = tokenBean;
            if (mTokenBean != null) {
                JSONObject jsonObject = mTokenBean.convert2Json();
                // If the token yields no JSON, the field is updated but the file keeps its old
                // content.
                if (jsonObject != null) {
                    FileUtils.writeDataToFile(LocalData.getTokenFile(mContext).getAbsolutePath(), jsonObject.toString(), false);
                }
            } else {
                // A null token is stored as a timestamped empty one, as in clear, with deletion of
                // the file as the fallback.
                try {
                    Token nullToken = new Token();
                    nullToken.setTokenTime(System.currentTimeMillis());
                    FileUtils.writeDataToFile(LocalData.getTokenFile(mContext).getAbsolutePath(), nullToken.convert2Json().toString(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                    FileUtils.deleteFile(LocalData.getTokenFile(mContext).getAbsolutePath());
                }

            }
        }
    }

    @Override
    public void saveUser(UserBean userBean) {
        mUserBean = userBean;
        if (mUserBean != null) {
            JSONObject jsonObject = mUserBean.convert2Json();
            if (jsonObject != null) {
                FileUtils.writeDataToFile(LocalData.getUserFile(mContext).getAbsolutePath(), jsonObject.toString(), false);
            }
        } else {
            // A null user removes the file, so the next getUser finds nothing to load.
            FileUtils.deleteFile(LocalData.getUserFile(mContext).getAbsolutePath());
        }
    }
}
