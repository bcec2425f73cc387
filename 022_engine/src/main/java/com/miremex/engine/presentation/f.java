package com.miremex.engine.presentation;

import com.miremex.engine.Agent;

/** Tests on embedded agents for the model elements group. */
final class f {

	private f() {
	}

	static final class i {

		private i() {
		}

		/** Whether the embedded agent gets an icon: it has an icon group of its own to show. */
		static boolean e(Agent agent) {
			return IconState.isStandard(agent);
		}
	}
}
