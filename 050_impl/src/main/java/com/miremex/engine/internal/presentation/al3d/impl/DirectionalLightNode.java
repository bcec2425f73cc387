package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.internal.scene.DirectionalLightState;
import com.miremex.engine.internal.scene.LightState;

import org.j3d.aviatrix3d.DirectionalLight;

final class DirectionalLightNode extends LightNode<DirectionalLight>
{

	private float directionX;
	private float directionY;
	private float directionZ;

	DirectionalLightNode()
	{
		super(new DirectionalLight());
	}


	@Override
	final void setAngles(LightState state)
	{
		super.setAngles(state);

		DirectionalLightState lightState = (DirectionalLightState)state;
		double norm;

		// Elevation is wrapped into [0, 2π) before it is compared.
		norm = lightState.elevation % (Math.PI * 2.0);
		if (norm < 0)
		{
			norm += Math.PI * 2.0;
		}
		// Straight up or down (within 1e-6) is handled apart from the rest, because tan is
		// unbounded there.
		if (Math.abs(norm - Math.PI / 2.0) < 0.000001)
		{
			directionY = 0;
			directionX = 0;
			directionZ = 1f;
			return;
		}
		else if (Math.abs(norm - (3 * Math.PI / 2.0)) < 0.000001)
		{
			directionY = 0;
			directionX = 0;
			directionZ = -1;
			return;
		}

		double dirX = -Math.cos(lightState.azimuth);
		double dirY = Math.sin(lightState.azimuth);
		double dirZ = Math.tan(lightState.elevation);

		// Past vertical, tan has the opposite sign, so the whole vector is flipped.
		if (norm > Math.PI / 2 && norm < 3 * Math.PI / 2)
		{
			dirZ = -dirZ;
			dirX = -dirX;
			dirY = -dirY;
		}

		// The horizontal part has unit length, so the length is sqrt(1 + tan²). For example,
		// elevation π/4 and azimuth 0 give (-1, 0, 1)/√2.
		double len = Math.sqrt(1.0 + dirZ * dirZ);
		directionX = (float)(dirX / len);
		directionY = (float)(dirY / len);
		directionZ = (float)(dirZ / len);
	}


	@Override
	final void updateDirection()
	{
		super.updateDirection();
		light.setDirection(directionX, directionY, directionZ);
	}

}
