package com.quamedex.dofuncarhelp.bean;

import java.io.Serializable;

/**
 * The car-error configuration as ConfigCenter keeps it in ACache: an answer of the form
 * {"body":{"kvData":{"cardsSpecial":"<picture url>"}}}, read by Gson. cardsSpecial is the picture
 * that SpecialBombWindow shows.
 */
public class CarErrorConfigBean implements Serializable {
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean implements Serializable {
        private KvDataBean kvData;

        public KvDataBean getKvData() {
            return kvData;
        }
    }

    public static class KvDataBean implements Serializable {
        private String cardsSpecial;

        public String getCardsSpecial() {
            return cardsSpecial;
        }
    }
}
