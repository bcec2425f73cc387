package quickstart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.BehindTheGate;
import com.miremex.engine.Engine;
import com.miremex.engine.EventTimeout;

/**
 * Timeout events in the modes other than cyclic, declared the way generated agents declare them: an
 * event occurring once at time 2, and a user-controlled one that waits for its restarts (3 after
 * startup, then once more 4 after its first occurrence).
 */
class EventModesTest {

	static class Root extends Agent {
		private static final long serialVersionUID = 1L;
		final List<String> occurred = new ArrayList<>();
		EventTimeout once = new EventTimeout(this);
		EventTimeout user = new EventTimeout(this);

		Root(Engine engine) {
			super(engine, null, null);
		}

		@Override
		public EventTimeout.Mode getModeOf(EventTimeout _e) {
			if (_e == once) return EventTimeout.Mode.EVENT_TIMEOUT_MODE_ONCE;
			if (_e == user) return EventTimeout.Mode.EVENT_TIMEOUT_MODE_USER;
			return super.getModeOf(_e);
		}

		@Override
		public double getFirstOccurrenceTime(EventTimeout _e) {
			if (_e == once) return 2;
			return super.getFirstOccurrenceTime(_e);
		}

		@Override
		public void executeActionOf(EventTimeout self) {
			if (self == once) {
				occurred.add("once " + time());
				return;
			}
			if (self == user) {
				occurred.add("user " + time());
				if (occurred.size() < 3) user.restart(4);
				return;
			}
			super.executeActionOf(self);
		}

		@Override
		public void doStart() {
			super.doStart();
			once.start();
			user.start();
		}

		@Override
		public void onStartup() {
			user.restart(3);
		}
	}

	@Test
	void onceAndUserControlledEventsOccurWhenScheduled() throws Exception {
		Engine engine = new Engine();
		engine.setStopTime(100);
		Root root = new Root(engine);
		BehindTheGate.run(engine, root);

		assertEquals(List.of("once 2.0", "user 3.0", "user 7.0"), root.occurred);
	}
}
