/*
 * Login token value holding the access token, refresh token, issue time and lifetime, both counted
 * in seconds by isValid. It moves through JSON with json2Bean and convert2Json under the same four
 * keys, and through Android Parcels with writeToParcel and the Parcel constructor. Setters return
 * this so json2Bean can build a Token in one chain. isValid compares the expiry with a clock value
 * plus a one-hour margin.
 */
package cn.mellator.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.quamedex.bases.utils.DFLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 用于描述Token
 *
 */
public class Token implements Parcelable {

    private String refreshToken;
    private String token;
    private long tokenTime;  //当次token时间戳
    private int expireTime; //token有效时间，单位（秒）

    public Token() { }

    public static Token json2Bean(JSONObject jsonObj) {
        // The opt getters never throw on missing keys; absent numbers become 0, so JSON without
        // tokenTime and expireTime gives a token that isValid rejects.
        String refreshToken = jsonObj.optString("refreshToken");
        String token = jsonObj.optString("token");
        int expireTime = jsonObj.optInt("expireTime");
        long tokenTime = jsonObj.optLong("tokenTime");
        return new Token()
                .setRefreshToken(refreshToken)
                .setToken(token)
                .setExpireTime(expireTime)
                .setTokenTime(tokenTime);
    }

    public JSONObject convert2Json() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("refreshToken", refreshToken);
            jsonObject.put("token", token);
            jsonObject.put("expireTime", expireTime);
            jsonObject.put("tokenTime", tokenTime);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getExpireTime() {
        return expireTime;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getToken() {
        return token;
    }

    public long getTokenTime() {
        return tokenTime;
    }

    /**
     * 验证token是否有效
     * @return true false
     */
    public boolean isValid(long timestamp) {
        // Logs the expiry second and the margin-adjusted current second, using the same
        // expressions as the return below.
        DFLog.d("Token", "token有效期到 %s 当前时间 %s", tokenTime + expireTime,
                (timestamp == 0 ? System.currentTimeMillis() : timestamp) / 1000L + 60 * 60);
        // The argument is in milliseconds and 0 means the current time. The token is valid only if
        // it expires more than an hour after that moment: tokenTime 1000000 plus expireTime 7200
        // gives 1007200, against timestamp 1000000000 ms, i.e. 1000000 + 3600 = 1003600, so it is
        // valid; with a 3600 lifetime the sums are equal and it is not.
        return tokenTime + expireTime > (timestamp == 0 ? System.currentTimeMillis() : timestamp) / 1000L + 60 * 60;
    }

    public Token setExpireTime(int expireTime) {
        this.expireTime = expireTime;
        return this;
    }

    public Token setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
        return this;
    }

    public Token setToken(String token) {
        this.token = token;
        return this;
    }

    public Token setTokenTime(long tokenTime) {
        this.tokenTime = tokenTime;
        return this;
    }

    @Override
    public String toString() {
        return "Token{" +
                "refreshToken='" + refreshToken + '\'' +
                ", token='" + token + '\'' +
                ", expireTime=" + expireTime +
                ", tokenTime=" + tokenTime +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.refreshToken);
        dest.writeString(this.token);
        dest.writeLong(this.tokenTime);
        dest.writeInt(this.expireTime);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * would put values into the wrong fields when a Token is unparcelled.
     */
    protected Token(Parcel in) {
        this.refreshToken = in.readString();
        this.token = in.readString();
        this.tokenTime = in.readLong();
        this.expireTime = in.readInt();
    }

    public static final Creator<Token> CREATOR = new Creator<Token>() {
        @Override
        public Token createFromParcel(Parcel source) {
            return new Token(source);
        }

        @Override
        public Token[] newArray(int size) {
            return new Token[size];
        }
    };
}
