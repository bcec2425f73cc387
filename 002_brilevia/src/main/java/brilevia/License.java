package brilevia;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.json.JSONObject;

/**
 * License record built from a JSON object.
 */
public class License {
	/**
	 * Email of the buyer
	 */
	private String email;
	/**
	 * Period the license is valid for
	 */
	private int period;
	/**
	 * Fingerprint of the computer in which the license is registered
	 */
	private String computerCode;
	/**
	 * Encoded activation to match with the computer code
	 */
	private String licenseKey;
	/**
	 * Date in which the license begins
	 */
	private LocalDateTime creationDate;
	/**
	 * Date in which the license expires
	 */
	private LocalDateTime expirationDate;
	/**
	 * Price of the purchase. 
	 */
	private double price;
	/**
	 * token of the PayPal tracker id of the transaction
	 */
	private String paypalToken;
	/**
	 * name of the product/ set of licenses bought in this transaction
	 */
	private String product;
	/**
	 * code identifying the product. 
	 */
	private String prefixCode;
	/**
	 * id of this license
	 */
	private int id;
	
	public License(JSONObject licenseDetails) {
		this.email = licenseDetails.optString("email");
		// optInt gives 0 for a missing key. optString gives "".
		this.period = licenseDetails.optInt("period");
		this.computerCode = licenseDetails.optString("computerCode");
		this.licenseKey = licenseDetails.optString("licenseKey");
		DateTimeFormatter formatter = DateTimeFormatter.ISO_DATE_TIME;
		// optString returns "" for a missing date, and parsing "" throws DateTimeParseException.
		// Both dates are therefore required. ISO_DATE_TIME accepts an offset or zone, but
		// converting to LocalDateTime discards it.
		this.creationDate = LocalDateTime.parse(licenseDetails.optString("creationDate"), formatter);
		this.expirationDate = LocalDateTime.parse(licenseDetails.optString("expirationDate"), formatter);
		// optDouble gives NaN when price is missing.
		this.price = licenseDetails.optDouble("price");
		this.paypalToken = licenseDetails.optString("paypalToken");
		this.product = licenseDetails.optString("product");
		this.prefixCode = licenseDetails.optString("prefixCode");
		this.id = licenseDetails.optInt("id");
	}
	
	@Override
	public String toString() {
		// The computer code, PayPal token and prefix code are left out of this text.
		StringBuilder sb= new StringBuilder();
		sb.append("License for ");
		sb.append(email);
		sb.append(" (");
		sb.append(product);
		sb.append(")\n");
		sb.append("Key: ");
		sb.append(licenseKey);
		sb.append("\n");
		sb.append("Valid: ");
		sb.append(creationDate);
		sb.append(" to ");
		sb.append(expirationDate);
		sb.append("\n");
		sb.append("Price: ");
		sb.append(price);
		sb.append("\n");
		return sb.toString();
	}

	public String getEmail() {
		return email;
	}

	public int getPeriod() {
		return period;
	}

	public String getComputerCode() {
		return computerCode;
	}

	public String getLicenseKey() {
		return licenseKey;
	}

	public LocalDateTime getCreationDate() {
		return creationDate;
	}

	public LocalDateTime getExpirationDate() {
		return expirationDate;
	}

	public double getPrice() {
		return price;
	}

	public String getPaypalToken() {
		return paypalToken;
	}

	public String getProduct() {
		return product;
	}

	public String getPrefixCode() {
		return prefixCode;
	}

	public int getId() {
		return id;
	}
}
