/*
 * Lists the device commands as enum constants. Each gives the id sent when opening and the id
 * under which its replies are received, and by default the two ids match.
 */
package com.quamedex.bases.system.tw;

import com.quamedex.bases.system.tw.cmd.Command;

public enum TwCmd implements Command {
    Radio() {
        @Override
        public short openId() {
            return 0x0401;
        }
    },
    AudioVideoSource() {
        @Override
        public short openId() {
            return 0x0301;
        }
    },
    Headlamp() {
        @Override
        public short openId() {
            return 0x0204;
        }
    },
    MediaInfo() {
        @Override
        public short openId() {
            // As a short, 0x9F00 is -24832, so receiveId is overridden to give the positive int
            // 0x9F00 (40704) rather than the sign-extended value.
            return (short) 0x9F00;
        }

        @Override
        public int receiveId() {
            return 0x9F00;
        }
    },
    ButtonEvent() {
        @Override
        public short openId() {
            return 0x0201;
        }
    },
    VolumeMuteStatus() {
        @Override
        public short openId() {
            return 0x0203;
        }
    },
    CarSpeed() {
        @Override
        public short openId() {
            return 0x050B;
        }
    };

    public final short openId;
    public final int receiveId;

    TwCmd() {
        // openId must be assigned first, because the default receiveId reads this field.
        openId = openId();
        receiveId = receiveId();
    }

    @Override
    public int receiveId() {
        return openId;
    }
}
