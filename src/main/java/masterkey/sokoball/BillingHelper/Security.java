package masterkey.sokoball.BillingHelper;

/**
 * The app's licence key for the store. No key is made for this build, so it stays empty.
 */
public class Security {
	public static final String base64EncodedPublicKey = "";
}
