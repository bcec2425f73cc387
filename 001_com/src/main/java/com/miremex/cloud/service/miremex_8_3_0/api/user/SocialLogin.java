package com.miremex.cloud.service.miremex_8_3_0.api.user;

/**
 * A social network the cloud signs in through, as its social-logins list gives it.
 */
public class SocialLogin {
	public String name;
	public String endpointSubpath;
	public String postData;
	public String[] headers;
	public String imageUrl;
	public int order;
}
