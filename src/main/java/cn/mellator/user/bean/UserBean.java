/*
 * User profile value of a name and an avatar path. It converts to and from JSON under the keys
 * userName and userFacePath and can be passed between Android components as a Parcelable. Setters
 * return this so json2Bean can build an instance in one chain.
 */
package cn.mellator.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBean implements Parcelable {

    private String userName;  //用户名
    private String userFacePath; //用户头像路径


    public UserBean() { }


    public static UserBean json2Bean(JSONObject jsonObj) {
        // optString does not throw on a missing key, so json2Bean never fails on incomplete JSON.
        String userName = jsonObj.optString("userName");
        String userFacePath = jsonObj.optString("userFacePath");
        return new UserBean().setUserName(userName).setUserFacePath(userFacePath);
    }

    public JSONObject convert2Json() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userName", userName);
            jsonObject.put("userFacePath", userFacePath);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returned only when put throws JSONException, so callers must handle a null result.
        return null;
    }

    public String getUserFacePath() {
        return userFacePath;
    }

    public String getUserName() {
        return userName;
    }

    public UserBean setUserFacePath(String userFacePath) {
        this.userFacePath = userFacePath;
        return this;
    }

    public UserBean setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    @Override
    public String toString() {
        return "UserBean{" +
                "userName='" + userName + '\'' +
                ", userFacePath='" + userFacePath + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userName);
        dest.writeString(this.userFacePath);
    }

    /**
     * Must read the two strings in the same order writeToParcel writes them, name first and avatar
     * path second.
     */
    protected UserBean(Parcel in) {
        this.userName = in.readString();
        this.userFacePath = in.readString();
    }

    /**
     * Lets Android rebuild a UserBean, or an array of them, from a Parcel through the protected
     * constructor.
     */
    public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel source) {
            return new UserBean(source);
        }

        @Override
        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };
}
