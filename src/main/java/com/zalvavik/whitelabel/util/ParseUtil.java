package com.zalvavik.whitelabel.util;

import com.zalvavik.whitelabel.api.exception.APIException;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.ui.exception.UserInputException;
import com.zalvavik.whitelabel.util.exception.OutOfRangeNumberException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;

public class ParseUtil {

	public static final DecimalFormat DEFAULT_DOUBLE_FORMAT = new DecimalFormat("0.00");

	public static int parseIntUnsigned(String str) {
		return parseIntUnsigned(str, false);
	}

	public static int parseIntUnsigned(String str, boolean isUserInputData) {
		return parseInt(str, -1, isUserInputData);
	}

	public static Integer parseInt(String str, boolean isUserInputData) {
		return parseInt(str, null, isUserInputData);
	}

	/**
	 * Parse the string to an integer and return the parsed result (or default value if error occurs during the parsing).
	 * If error occurs during number format parsing,
	 * the exception will be sent to {@link App#resolveException}.
	 *
	 * @param str
	 * @param defaultValue
	 * @param isUserInputData if true, the error is reported as a {@link com.zalvavik.whitelabel.ui.exception.UserInputException}
	 * @return
	 */
	public static Integer parseInt(String str, Integer defaultValue, boolean isUserInputData) {
		Integer parsedValue;

		try {
			// A null string also throws NumberFormatException here.
			parsedValue = Integer.parseInt(str);

		} catch (NumberFormatException e) {
			try {
				// The BigInteger check separates strings that are not numbers at all (or null) from
				// numbers that only lie outside the int range.
				new BigInteger(str);

			} catch (NumberFormatException | NullPointerException e2) {
				if (isUserInputData) {
					App.resolveException(new UserInputException(C.exception.userinput.type.integerOnly, e));

				} else {
					App.resolveException(new APIException("Error while parsing int value = " + str, e));
				}
				return defaultValue;
			}

			// Reached only for a number outside the int range.
			final OutOfRangeNumberException OOR_EXCEPTION = new OutOfRangeNumberException(Integer.class);

			if (isUserInputData) {
				App.resolveException(new UserInputException(OOR_EXCEPTION));

			} else {
				App.resolveException(new APIException("Error while parsing int value = " + str, e));
			}

			// parseIntUnsigned passes -1 as the default, so a failed parse cannot be told apart
			// from a literal "-1".
			parsedValue = defaultValue;
		}

		return parsedValue;
	}

	public static float parseFloatUnsigned(String str) {
		return parseFloatUnsigned(str, false);
	}

	public static float parseFloatUnsigned(String str, boolean isUserInputData) {
		return parseFloat(str, -1f, isUserInputData);
	}

	public static Float parseFloat(String str, boolean isUserInputData) {
		return parseFloat(str, null, isUserInputData);
	}

	/**
	 * Parse the string to an float and return the parsed result (or default value if error occurs during the parsing).
	 * If error occurs during number format parsing,
	 * the exception will be sent to {@link App#resolveException}.
	 *
	 * @param str
	 * @param defaultValue
	 * @param isUserInputData if true, the error is reported as a {@link com.zalvavik.whitelabel.ui.exception.UserInputException}
	 * @return
	 */
	public static Float parseFloat(String str, Float defaultValue, boolean isUserInputData) {
		Float parsedValue;

		try {
			// Float.parseFloat accepts "NaN", "Infinity" and very large values, which become
			// Infinity without an exception. The range report below is therefore reached only for
			// text that BigDecimal reads and parseFloat does not.
			parsedValue = Float.parseFloat(str);

		} catch (NumberFormatException | NullPointerException e) {
			try {
				new BigDecimal(str);

			} catch (NumberFormatException | NullPointerException e2) {
				if (isUserInputData) {
					App.resolveException(new UserInputException(C.exception.userinput.type.numberOnly, e));

				} else {
					App.resolveException(new APIException("Error while parsing float value - " + str, e));
				}
				return defaultValue;
			}

			final OutOfRangeNumberException OOR_EXCEPTION = new OutOfRangeNumberException(Float.class);

			if (isUserInputData) {
				App.resolveException(new UserInputException(OOR_EXCEPTION));

			} else {
				App.resolveException(new APIException("Error while parsing float value = " + str, e));
			}

			parsedValue = defaultValue;
		}

		return parsedValue;
	}

	public static double parseDoubleUnsigned(String str) {
		return parseDoubleUnsigned(str, false);
	}

	public static double parseDoubleUnsigned(String str, boolean isUserInputData) {
		return parseDouble(str, -1.0, isUserInputData);
	}

	public static Double parseDouble(String str, boolean isUserInputData) {
		return parseDouble(str, null, isUserInputData);
	}

	/**
	 * Parse the string to an double and return the parsed result (or default value if error occurs during the parsing).
	 * If error occurs during number format parsing,
	 * the exception will be sent to {@link App#resolveException}.
	 *
	 * @param str
	 * @param defaultValue
	 * @param isUserInputData if true, the error is reported as a {@link com.zalvavik.whitelabel.ui.exception.UserInputException}
	 * @return
	 */
	public static Double parseDouble(String str, Double defaultValue, boolean isUserInputData) {
		Double parsedValue;

		try {
			// The same holds as for floats: overflow yields Infinity rather than an exception, and
			// BigDecimal rejects "NaN".
			parsedValue = Double.parseDouble(str);

		} catch (NumberFormatException | NullPointerException e) {
			try {
				new BigDecimal(str);

			} catch (NumberFormatException | NullPointerException e2) {
				if (isUserInputData) {
					App.resolveException(new UserInputException(C.exception.userinput.type.numberOnly, e));

				} else {
					App.resolveException(new APIException("Error while parsing double value = " + str, e));
				}
				return defaultValue;
			}

			OutOfRangeNumberException oorException = new OutOfRangeNumberException(Double.class);

			if (isUserInputData) {
				App.resolveException(new UserInputException(oorException));

			} else {
				App.resolveException(new APIException("Error while parsing double value = " + str, e));
			}

			parsedValue = defaultValue;
		}

		return parsedValue;
	}

	public static String formatDouble(double number) {
		return formatDouble(number, null);
	}

	/**
	 * Format the double with the given {@link java.text.DecimalFormat}.
	 * If the {@link java.text.DecimalFormat} provided is null, will use {@link ParseUtil#DEFAULT_DOUBLE_FORMAT}.
	 *
	 * @param number
	 * @param decimalFormat
	 * @return
	 */
	public static String formatDouble(double number, DecimalFormat decimalFormat) {
		// The "0.00" pattern gives two fixed decimals using DecimalFormat's default HALF_EVEN
		// rounding. A shared DecimalFormat is not thread-safe.
		return (decimalFormat != null ? decimalFormat : DEFAULT_DOUBLE_FORMAT).format(number);
	}

}
