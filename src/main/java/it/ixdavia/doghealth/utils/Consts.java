/*
 * Groups string constants in nested classes: ServletParams holds request parameter names and the
 * action values sent under servletAction, and DataStore holds the promo codes table name and its
 * column names. All are static final, so they are read as Consts.ServletParams.CODE and the like
 * with no instance needed.
 */
package it.ixdavia.doghealth.utils;

public class Consts {

    public class ServletParams {
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String RADIUS = "radius";
        public static final String PLACE_ID = "id";
        public static final String SERVLET_ACTION = "servletAction";
        public static final String ACTION_GET_PLACE_LIST = "placeList";
        public static final String ACTION_GET_PLACE_DETAIL = "placeDetail";
        public static final String ACTION_ADD_PROMO = "addPromo";
        public static final String ACTION_CHECK_PROMO = "checkPromo";
        public static final String CODE = "code";
    }

    public class DataStore {
        public static final String TABLE_PROMO_CODES = "PROMO_CODES";
        public static final String CODE = "code";
        public static final String LICENZE_DISPONIBILI = "licenze_disponibili";
    }


}
