/*
 * Turns an error code string into the id of a display string resource, with a generic message for
 * any code not listed.
 */
package app.session;

import at.evterel.br.R;

public class ErrorMessageMapper {

    /**
     * A null code throws NullPointerException, because a switch on a String dereferences it.
     */
    public static int getErrorMessageResId(String error) {
        switch (error) {
            case "ERROR_NETWORK":
            case "ERROR_NO_TIMEOUT":
                return R.string.str_time_out;
            case "ERROR_NO_INTERNET":
                return R.string.str_no_network_msg;
            case "ERROR_SERVER":
                return R.string.str_server_error;
            case "404":
                return R.string.str_company_can_not_load;
            default:
                return R.string.str_error_unknown;
        }
    }
}
