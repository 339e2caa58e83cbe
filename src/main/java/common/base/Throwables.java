/*
 * Rethrows Errors and RuntimeExceptions unchanged and wraps any other throwable in a
 * RuntimeException. The return type of propagate lets callers write throw propagate(e).
 */
package common.base;

public abstract class Throwables {
	public static RuntimeException propagate(Throwable throwable) {
		Preconditions.requireNonNull(throwable);
		propagateIfPossible(throwable);
		throw new RuntimeException(throwable);
	}

	public static <X extends Throwable> void propagateIfInstanceOf(Throwable throwable, Class<X> declaredType)
			throws X {
		try {	
			if (throwable != null && declaredType.isInstance(throwable)) {
				throw declaredType.cast(throwable);
			}
		} catch (Throwable thw) {
			throw sneakyThrow(thw);
		}
	}

	public static void propagateIfPossible(Throwable throwable) {
		propagateIfInstanceOf(throwable, Error.class);
		propagateIfInstanceOf(throwable, RuntimeException.class);
	}
	
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable throwable) throws T {
		throw (T) throwable;
	}
}
