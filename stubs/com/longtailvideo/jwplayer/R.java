// Stand-in for JW Player's own R class (com.longtailvideo.jwplayer, not served): its error texts, kept in the app's resources.
package com.longtailvideo.jwplayer;

public final class R {
    public static final class string {
        public static final int jw_error_unrecognized_input_format_exception = ru.fensazo.android.R.string.jw_error_unrecognized_input_format_exception;
        public static final int jw_error_decoder_initialization_exception = ru.fensazo.android.R.string.jw_error_decoder_initialization_exception;
        public static final int jw_error_illegal_argument_exception = ru.fensazo.android.R.string.jw_error_illegal_argument_exception;
        public static final int jw_error_invalid_response_code_exception = ru.fensazo.android.R.string.jw_error_invalid_response_code_exception;
        public static final int jw_error_http_data_source_exception = ru.fensazo.android.R.string.jw_error_http_data_source_exception;
        public static final int jw_error_io_exception = ru.fensazo.android.R.string.jw_error_io_exception;
    }
}
