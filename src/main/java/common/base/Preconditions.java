/*
 * Static guard checks that throw IllegalArgumentException, NullPointerException or
 * IllegalStateException when a condition fails. The null checks return their argument, so they can
 * wrap an expression. The formatted variants build their message through formatMessage, and only
 * when the check fails.
 */
package common.base;

public abstract class Preconditions {
	/**
	 * Replaces each "%s" in order with the next argument; other specifiers stay as written. Extra
	 * arguments go in brackets and extra placeholders stay literal: ("x %s", 1, 2, 3) gives "x 1
	 * [2, 3]", and ("a %s b %s", 1) gives "a 1 b %s". A null message becomes "null".
	 */
	static String formatMessage(String msg, Object... args) {
        msg = String.valueOf(msg);
        // The capacity assumes 16 characters per argument; it is only a starting size.
        StringBuilder builder = new StringBuilder(msg.length() + (args.length * 16));
        int argIndex = 0;
        int offset = 0;
        while (argIndex < args.length) {
            int placeholderStart = msg.indexOf("%s", offset);
            if (placeholderStart == -1) {
                break;
            }
            builder.append(msg.substring(offset, placeholderStart));
            builder.append(args[argIndex++]);
            // Skips the two placeholder characters so the next search starts after them.
            offset = placeholderStart + 2;
        }
        builder.append(msg.substring(offset));
        if (argIndex < args.length) {
            builder.append(" [");
            builder.append(args[argIndex++]);
            while (argIndex < args.length) {
                builder.append(", ");
                builder.append(args[argIndex++]);
            }
            builder.append(']');
        }
        return builder.toString();
    }
    
	public static void checkArgument(boolean expression) {
		if (!expression) {
			throw new IllegalArgumentException();
		}
	}

	public static void checkArgumentWithMessage(boolean expression, Object messageObject) {
		if (!expression) {
			throw new IllegalArgumentException(String.valueOf(messageObject));
		}
	}

	public static void checkArgumentFormatted(boolean expression, String messageFormat, Object... args) {
		if (!expression) {
			throw new IllegalArgumentException(formatMessage(messageFormat, args));
		}
	}

	public static Object requireNonNull(Object reference) {
		if (reference == null) {
			throw new NullPointerException();
		}
		return reference;
	}

	public static Object checkNotNullWithMessage(Object reference, Object errorMessage) {
		if (reference == null) {
			throw new NullPointerException(String.valueOf(errorMessage));
		}
		return reference;
	}

	public static Object checkNotNullFormatted(Object reference, String errorMessageFormat, Object... errorMessageArgs) {
		if (reference == null) {
			throw new NullPointerException(formatMessage(errorMessageFormat, errorMessageArgs));
		}
		return reference;
	}

	public static void checkState(boolean expression) {
		if (!expression) {
			throw new IllegalStateException();
		}
	}

	public static void checkStateFormatted(boolean expression, String errorMessageFormat, Object... errorMessageArgs) {
		if (!expression) {
			throw new IllegalStateException(formatMessage(errorMessageFormat, errorMessageArgs));
		}
	}
}
