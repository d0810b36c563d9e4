/*
 * Holds shared values for the rest of the app: date and time pattern strings, integer request and
 * permission codes, a port number, and string identifiers. Nothing here computes anything. Each
 * value only has meaning where other code compares against or passes the exact same value. A few
 * fields are final and the rest are plain static fields, which changes how they can be used.
 */
package com.garrotra.epos_2021.utils;

public class Constants {

    /**
     * A final int with a constant value is copied into every class that reads it at compile time,
     * so changing it needs those classes recompiled too.
     */
    public static final int PORT = 1995;
    /**
     * Not final: any code can reassign it at runtime and every later reader sees the new value. It
     * also cannot be used as a case label in a switch.
     */
    public static String YYYY_MM_DD = "yyyy-MM-dd";
    public static String DD_MM_YYYY = "dd-MM-yyyy";
    /**
     * hh is the 12-hour clock field and a is the AM/PM marker, so 13:05 formats as 01:05 followed
     * by the marker.
     */
    public static String HHMMA = "hh:mm a";
    /**
     * HH is the 24-hour field, so the same 13:05 appears as 13:05:00 here.
     */
    public static String PHP_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String DDMMYYYY = "dd/MM/yyyy";
    public static String DD_MM_YYYY_HH_MM_A = "dd-MM-yyyy hh:mm a";
    /**
     * The quoted 'T' and 'Z' are literal characters, so text parsed with this pattern must contain
     * them exactly, with no zone offset read.
     */
    public static String PHP_DATE_TIME_FORMAT_ZULU = "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'";
    public static final int PERMISSION_CODE_LOCATION = 99;
    public static String SOCKET_TOPIC = "socket_topic";
    public static String SOCKET_BROADCAST_TOPIC = "socket_broadcast_topic";
    public static String SOCKET_DATA = "socket_data";
    public static String CREATE_ORDER_TOPIC = "createOrder";
    public static String SOCKET_CONNECTION_UPDATE = "socket_connection_update";
    public static String CARD_READER_MESSAGE = "card_reader_status";
    public static String HCC_POS80C = "HCC-POS80C";
    public static String DEFAULT_PRINTER_FOR_CARD_PAYMENT = "default_printer_for_card_payment";
    public static String DEFAULT_CASH_DRAWER_ID = "default_printer_for_cash_drawer";
    public static String ORDER_OBJECT = "ORDER_OBJECT";
    public static String FRAGMENT_CHANGE = "fragment_changed";
    public static String SUCCESS_MESSAGE = "success_message";
    public static String ISFROMUBSIDIWALLET = "isFromGarrotraWallet";
    public static String IS_FROM_CREATE_ORDER = "isFromCreateOrder";
    public static String DDMMYYYYHHMMA = "dd/MM/yyyy hh:mm a";
    /**
     * The Z here is unquoted, so it is the zone-offset field rather than a literal letter. The
     * hour, minute and second digits run together with no separators.
     */
    public static String PHP_DATE_TIME_FORMAT_ZULU_SHORT = "yyyy-MM-dd'T'hhmmssZ";
    public static String UPDATE_TABLE = "updateTable";
    public static String DELETE_ORDER = "deleteOrder";
    public static String IS_SOCKET_CONNECTED = "is_socket_connected";
    public static String IS_SOCKET_CONNECTED1 = "is_socket_connected1";
    public static String INTERNET_LOST = "internet_lost";
    public static String INTERNET_RE_CONNECT = "internet_re_connect";
    public static String BOOKING_ID = "booking_id";
    public static String _ORDER_ID = "_order_id";
    public static String BOOKING_AUTO_UPDATE = "BOOKING_AUTO_UPDATE";
    public static String AUTO_ACCEPT = "auto_accept";
    public static String POSITION = "position";
    public static String DELETE_ORDER_SUCCESS = "delete_order_success";
    public static String NET_UPDATE = "net_update";
    public static String LOGIN_UPDATE = "login_update";
    public static String ORDER_STATUS_CHANGE = "order_status_change";
    public static String TAPTOPAY = "TAPTOPAY";
    public static String SOCKET_TABLE_UPDATE = "socket_table_update";
    public static String PERCENTAGE = "percentage";
    public static String FLAT = "flat";
    public static String ORDER_STATUS_UPDATE = "updateOrderStatus";
    /**
     * These three are final, so they are compile-time constants and can serve as case labels in a
     * switch on a String.
     */
    public static final String QUANTITY_MODIFIED_ADD = "quantity_modified_add";
    public static final String QUANTITY_MODIFIED_CHANGE = "quantity_modified_change";
    public static final String QUANTITY_MODIFIED_MINUS = "quantity_modified_minus";
    public static String PREPARATION_TIME = "preparation_time";
    public static String KITCHEN_PROGRESS = "kitchen_progress";
    public static String PROGRESS = "progress";
    public static String DOWNLOAD_PROGRESS = "download_progress";
    public static String YESTERDAY_CLICKED = "yesterday_clicked";
    public static String DAY_BEFORE_YESTERDAY_CLICKED = "day_before_yesterday_clicked";
    public static String _2_DAY_BEFORE_YESTERDAY_CLICKED = "_2_day_before_yesterday_clicked";
    public static String TODAY_CLICKED = "today_clicked";

    /**
     * The values are capitalised, and String.equals is case-sensitive, so a lowercase "approved"
     * would not match.
     */
    public static String APPROVED = "Approved";
    public static String DECLINED = "Declined";
    public static int PAYMENT_WEBVIEW_CARDREADER = 14;
    public static String BUSINESS_EVENING_END_TIME = "business_evening_end_time";
    public static String NOTIFICATION = "notification";
    public static String SOCKET_ORDER_UPDATE = "socket_order_update";
    /**
     * Same pattern text as YYYY_MM_DD, but a separate field, so reassigning one leaves the other
     * unchanged.
     */
    public static String DATE_FORMAT = "yyyy-MM-dd";

    public static String EPOS_CART_UPDATE = "cart_update";
    public static String EPOS_ORDER_UPDATE = "single_order_upload";
    public static String RESERVATION_UPLOAD_UPDATE = "single_reservation_upload";
    public static String VOUCHER_UPLOAD_UPDATE = "single_voucher_upload";

    public static String EPOS_ORDER_TYPE_CLICK = "order_type_click";


    public static String FAILED_ORDER_COUNT = "failed_order_count";

    public static String EPOS_ORDER_COUNT_UPDATE = "epos_order_count_update";
    public static int PERMISSION_CODE_STORAGE = 100;
    /**
     * Holds 15, the same number as PAYMENT_MPOS_CARDREADER below.
     */
    public static int CODE_IMAGE_PICKER = 15;
    public static String FAILED_ORDER_RECEIVER = "failed_order_receiver";

    public static int CODE_DATA_RECEIVE = 101;
    public static String PRINTORDEREPOS = "printOrderEpos";
    public static String PRINTCARDREADERRECEIPT = "printCardReaderReceipt";
    public static String PRINTMOTORECEIPT = "printMotoReceipt";
    /**
     * The spellings with and without the hyphen are kept as separate values, and an equals check
     * against one will not match the other.
     */
    public static String KP80 = "kp80";
    public static String KP_80 = "kp-80";
    public static String EPOS_NEW_ORDER = "epos_new_order";
    public static String EPOS_NEW_ORDER_FOR_KITCHEN_DEVICE = "epos_new_order_for_kitchen_device";
    public static String PAYMENT_NOTIFICATION = "payment_link_notification";
    public static String EXTERNAL_CARD_READER_PAYMENT = "external_card_reader_payment";
    public static String EXTERNAL_MOTO_PAYMENT = "external_moto_payment";
    public static String EPOS_PUSH_NOTIFICATION = "epos_push_notification";
    public static String SOCKET_UNLOCK_TABLE = "socket_unlock_table";

    public static String IS_FROM_ERROR = "is_from_error";
    public static String IS_ORDER_RESET_AUTO = "is_order_reset_auto";
    public static String PUSH_NOTIFICATION = "push_notification";

    public static String BOOK_TABLE_SUCCESS = "book_table_success";
    public static String IS_FROM_UPLOAD_FAILED_ORDER = "IS_FROM_UPLOAD_FAILED_ORDER";

    public static String PRINTORDER = "printorder";
    public static String PRINTORDEREPOSNEW = "printOrderEposNew";

    public static String CHECK_DISCONNECT_SNACK_BAR = "check_disconnect_snack_bar";
    public static String IS_DELETE_DISPLAY_ON_SCREEN = "delete_item_visible";
    public static int PAYMENT_MPOS_CARDREADER = 15;

    public static String CLEAR_ITEM_COUNT_SEND_ORDER = "clear_item_count_send_order";

    /**
     * Holds 5, the same number as CODE_REFRESH below.
     */
    public static int GO_GRUBZ_ROLE_ID = 5;

    public static int CODE_REFRESH = 5;
    /**
     * Final, unlike CODE_REFRESH, so of the two only this one can be a switch case label.
     */
    public static final int CODE_ADMIN_LOGOUT = 6;

}
