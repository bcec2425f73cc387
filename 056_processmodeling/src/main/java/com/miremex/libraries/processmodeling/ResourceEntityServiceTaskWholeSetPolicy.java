package com.miremex.libraries.processmodeling;

/**
 * How a request for a whole set is served: the pools keep it until a whole set can be taken.
 */
final class ResourceEntityServiceTaskWholeSetPolicy
{
	private final ResourceRequestWholeSet request;

	ResourceEntityServiceTaskWholeSetPolicy(ResourceRequestWholeSet request)
	{
		this.request = request;
	}

	void apply()
	{
		request.register();
	}
}
