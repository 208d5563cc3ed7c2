/*
 * Holds a domain name and a flag for reading configuration from external storage. Both are set
 * through Builder and copied once in the constructor.
 */
package cn.mellator.user.account;

public class ClientConfig {
    private String mDomainName;
    private boolean mReadEnable;

    public ClientConfig(Builder builder) {
        mDomainName = builder.domainName;
        mReadEnable = builder.readEnable;
    }

    public String getDomainName() {
        return mDomainName;
    }

    public boolean getReadExternalStorageConfigEnable() {
        return mReadEnable;
    }

    public static class Builder {
        private String domainName;
        /**
         * The flag defaults to true; the domain name stays null unless set.
         */
        private boolean readEnable = true;
        public ClientConfig create() {
            return new ClientConfig(this);
        }

        public Builder setDomainName(String domainName) {
            this.domainName = domainName;
            return this;
        }

        /**
         * 是否开启读外存配置，默认开启
         * @param enable 是否开启
         */
        public Builder readExternalStorageConfigEnable(boolean enable) {
            readEnable = enable;
            return this;
        }
    }
}
