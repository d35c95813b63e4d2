/*
 * Stand-in for the billing service that sells coin packs, which is not rebuilt here. It answers
 * every request unpaid; only a test's own call to setPaid makes it answer paid.
 */
package billing;

public final class PurchaseService {

	private static boolean paid;

	private PurchaseService() {
	}

	/** Whether the purchase of the given request went through. */
	public static boolean purchase(int request) {
		return paid;
	}

	public static void setPaid(boolean answer) {
		paid = answer;
	}
}
