/*
 * Installs a licence whose LData carries the 0x20 flag and checks ModelLimits against it.
 * checkModelLimit and checkObjectLimit return null when adding the given count stays within the
 * limit and a non-null result when it does not, and isWithinLimit answers the same question as a
 * boolean. The AfterEach step installs null, so later tests start with no licence.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.xj.miremex.application.LData;
import com.xj.miremex.lm.LicenseContent;

class ModelLimitsTest {

	@AfterEach
	void removeTheLicence() {
		LicenseManager.installLicense((LicenseContent) null);
	}

	@Test
	void aLimitedEditionLicenceAllowsTenAgentTypesAndTwoHundredEmbeddedObjects() {
		// a licence as installed after its key was verified: the limited (personal) edition flag
		LData data = new LData();
		data.setModification(0x20L);
		LicenseContent licence = new LicenseContent();
		licence.setExtra(data);
		LicenseManager.installLicense(licence);
		ModelLimits limits = ModelLimits.getInstance();

		Model model = new Model();
		ActiveObjectClass main = null;
		// Nine agent types: adding one reaches the limit of ten, adding two exceeds it.
		for (int i = 0; i < 9; i++) {
			ActiveObjectClass agent = new ActiveObjectClass();
			agent.setName("Agent" + i);
			model.addModelElement(agent);
			// Keeps the first agent type as the one whose embedded objects are counted.
			main = main == null ? agent : main;
		}

		assertNull(limits.checkModelLimit(model, ActiveObjectClass.class, 1));
		assertNotNull(limits.checkModelLimit(model, ActiveObjectClass.class, 2));
		// this edition puts no limit on dimensions
		assertNull(limits.checkModelLimit(model, Dimension.class, 50));
		// Counted per agent type: 200 embedded objects added to a type that has none are allowed,
		// 201 are not.
		assertNull(limits.checkObjectLimit(main, EmbeddedObject.class, 200));
		assertNotNull(limits.checkObjectLimit(main, EmbeddedObject.class, 201));
		assertTrue(limits.isWithinLimit(DynamicVariable.class, 200));
		assertFalse(limits.isWithinLimit(DynamicVariable.class, 201));
	}
}
