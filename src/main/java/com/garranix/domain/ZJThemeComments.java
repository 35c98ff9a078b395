/*
 * Holds a parsed list of theme comments: a status and a list of comment objects whose fields are
 * private strings with getters and setters. Merchant and theme ratings are kept as strings, so any
 * numeric use must parse them first.
 */
package com.garranix.domain;

import java.util.List;

public class ZJThemeComments {

    public int status;

    public List<Comments> data;

    /**
     * Non-static inner class, so each instance is tied to an enclosing ZJThemeComments object.
     */
    public class Comments {
        private String eva_id;
        private String merchant_id;
        /**
         * Rating kept as text; no range or numeric check is done here.
         */
        private String merchant_rates;
        private String order_id;
        /**
         * Publish time as a string; no format is enforced.
         */
        private String pubtime;
        private String theme_id;
        private String theme_title;
        private String theme_rates;
        /**
         * Declared last, yet its accessors come first in the class; member order has no effect on
         * behaviour.
         */
        private String eva_contents;

        public String getEva_contents() {
            return eva_contents;
        }

        public void setEva_contents(String eva_contents) {
            this.eva_contents = eva_contents;
        }

        public String getEva_id() {
            return eva_id;
        }

        public void setEva_id(String eva_id) {
            this.eva_id = eva_id;
        }

        public String getMerchant_id() {
            return merchant_id;
        }

        public void setMerchant_id(String merchant_id) {
            this.merchant_id = merchant_id;
        }

        public String getMerchant_rates() {
            return merchant_rates;
        }

        public void setMerchant_rates(String merchant_rates) {
            this.merchant_rates = merchant_rates;
        }

        public String getOrder_id() {
            return order_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public String getPubtime() {
            return pubtime;
        }

        public void setPubtime(String pubtime) {
            this.pubtime = pubtime;
        }

        public String getTheme_id() {
            return theme_id;
        }

        public void setTheme_id(String theme_id) {
            this.theme_id = theme_id;
        }

        public String getTheme_title() {
            return theme_title;
        }

        public void setTheme_title(String theme_title) {
            this.theme_title = theme_title;
        }

        public String getTheme_rates() {
            return theme_rates;
        }

        public void setTheme_rates(String theme_rates) {
            this.theme_rates = theme_rates;
        }
    }
}
