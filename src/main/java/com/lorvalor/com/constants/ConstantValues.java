/*
 * Holds the values the app shares: backend addresses and key, sync flags, setting names, intent
 * extra keys, user messages and about-box text. Every field is a static that is not final. The
 * start host and the tests rely on this when they point BASE_URL and BASE_MPESA_URL at a backend
 * they start before the app runs.
 */
package com.lorvalor.com.constants;

/**
 * Messages, setting names, intent extra keys and addresses shared by the whole app. The two
 * backend addresses point at the backend stand-in on this machine (stubs/backend).
 */
public class ConstantValues {

    // Backend
    public static String BASE_URL = "http://localhost:8099/";
    /**
     * Overwritten together with BASE_URL by the test base and the start host.
     */
    public static String BASE_MPESA_URL = "http://localhost:8099/mpesa/";
    /**
     * Sent as the "API_KEY" form field with each request, as in the registration task.
     */
    public static String API_KEY = "spos-terminal-key";
    /**
     * The registration task compares a reply's result to this value, ignoring case.
     */
    public static String API_SUCCESS = "SUCCESS";
    public static String API_ERROR = "Payment not completed, try again";

    // Sync flags
    public static String NOT_SYNCED = "0";
    /**
     * Sync flags are the strings "0" and "1", not booleans.
     */
    public static String SYNCED = "1";

    // Setting names, as the server's settingType
    public static String PRINTER_SETTING = "PRINTER_SETTING";
    public static String TAXES_SETTING = "TAXES_SETTING";
    public static String SETTING_SELLING_PRICE = "SETTING_SELLING_PRICE";
    public static String ITEM_PRICE_SETTING = "ITEM_PRICE_SETTING";

    // Intent extra keys
    public static String TERMINAL_ID = "TERMINAL_ID";
    /**
     * Keys for values passed between screens in Intent extras.
     */
    public static String TERMINAL_USERID = "TERMINAL_USERID";
    public static String PHONE_NUMBER = "PHONE_NUMBER";
    public static String AMOUNT = "AMOUNT";

    // Messages
    public static String KENYA_SHILLING = "Ksh";
    /**
     * Shown when the registration task returns "Error", which also covers unreadable replies.
     */
    public static String INTERNET_ERROR = "Check your internet connection";
    public static String SQL_ERROR = "Could not save, try again";
    public static String FILL_IN_ALL_FIELDS = "Fill in all fields";
    public static String SAVED = "Saved";
    public static String DELETE = "Deleted";
    public static String EMPTY_FIELD = "Field cannot be empty";
    public static String PASSWORD_EXISTS = "That PIN is already in use";
    public static String INVALID_PASSWORD = "Invalid PIN";
    public static String INVALID_LOGIN_CREDENTIALS = "Invalid email or password";
    public static String EMAIL_FORMAT_ERROR = "Enter a valid email address";
    public static String ENTER_PHONE_NUMBER = "Enter the phone number";
    public static String CONNECT_PRINTER = "Connect the printer first";
    public static String PRINTER_SETTING_OFF = "Printing is turned off in settings";
    public static String PRINTER_RECEIPT_COUNTER = "At most 3 copies";
    public static String NO_CATEGORY_ITEM = "This category has no items";
    public static String NO_CATEGORY_AVAILABLE = "No category available";
    public static String SALE_COMPLETED = "Sale completed";
    public static String SALE_NOT_COMPLETED = "Sale not completed";
    public static String TERMINAL_UP_TO_DATE = "Terminal is up to date";

    // Look and about
    public static String ACTION_BAR_COLOR = "#1f82e7";
    /**
     * The about dialog shows this joined to APP_VER with a space, as in "sPOS 1.0".
     */
    public static String APP_NAME = "sPOS";
    public static String APP_VER = "1.0";
    public static String COMPANY_NAME = "Example Ltd";
    public static String COMPANY_WEBSITE = "www.example.com";
    public static String COMPANY_EMAIL = "info@example.com";
}
