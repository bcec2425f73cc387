/*
 * Declares what a pedestrian exposes: its id, settings, ground and group, body size and
 * comfortable speed, current and target coordinates, and velocity.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.markup.Ground;

public interface IPedestrian {
	
	int getId();
	
	PedSettings getSettings();
	
	Ground getGround();
	
	PedGroup getGroup();

	/**
	 * The unitless size getters and setters work in meters, and the unitless speed ones in meters
	 * per second, as the annotations and parameter names show; the overloads take explicit units
	 * instead.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	double getDiameter();
	
	double getDiameter(LengthUnits units);
	
	void setDiameter(double diameterInMeters);

	void setDiameter(double diameter, LengthUnits units);
	
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	double getRadius();
	
	double getRadius(LengthUnits units);
	
	void setRadius(double radiusInMeters);

	void setRadius(double radius, LengthUnits units);
	
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
	double getComfortableSpeed();
	
	double getComfortableSpeed(SpeedUnits units);
	
	void setComfortableSpeed(double speedMps);

	void setComfortableSpeed(double speed, SpeedUnits speedUnits);
	
	double getX();
	
	double getY();
	
	double getZ();
	
	double getTargetX();
	
	double getTargetY();
	
	double getTargetZ();
	
	double getVelocity();

}
