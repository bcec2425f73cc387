package brilevia;

/**
 * Option list: the state a LicenseChecker finds for its product's licence.
 */
public enum OL_TypeLicense
{
	ACTIVE,
	EXPIRED,
	CORRUPTED_FILE_FOUND,
	WRONG_FILE_FOUND,
	NO_FILE_FOUND,
	CLOUD,
	TRIAL_ACTIVE,
	TRIAL_EXPIRED,
	NOT_NEEDED,
	NO_INTERNET;
}
