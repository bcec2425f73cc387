package spaces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.miremex.engine.Agent;
import com.miremex.engine.ArrivalCallback;
import com.miremex.engine.BehindTheGate;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.Point;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.util.function.Function;

import org.junit.jupiter.api.Test;

/**
 * An agent in the continuous space of its environment moves straight to a point at its speed
 * while the engine runs (behind its licence gate), and arrives there.
 */
public class ContinuousSpaceArrivalTest {

	/** Runs the root made by newRoot behind the gate until the stop time (seconds) and returns it */
	public static <R extends Agent> R run(Function<Engine, R> newRoot, double stopTime) throws Exception {
		Engine engine = new Engine();
		engine.setTimeUnit(TimeUnits.SECOND);
		engine.setStopTime(stopTime);
		R root = newRoot.apply(engine);
		BehindTheGate.run(engine, root);
		return root;
	}

	/** A root with a presentation group, whose startup places the mover in its space */
	public abstract static class Environment extends Agent {
		private static final long serialVersionUID = 1L;

		final ShapeTopLevelPresentationGroup presentation = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0, new Object[0]);
		public Mover mover;

		protected Environment(Engine engine) {
			super(engine, null, null);
		}

		@Override
		public Object getPersistentShape(int shape) {
			return shape == 0 ? presentation : super.getPersistentShape(shape);
		}
	}

	static class Space extends Environment {
		private static final long serialVersionUID = 1L;

		Space(Engine engine) {
			super(engine);
		}

		@Override
		public void onStartup() {
			super.onStartup();
			setupSpace(500, 500);
			mover = new Mover(getEngine(), this);
			mover.setEnvironment(this);
			mover.jumpTo(0, 0, 0);
			mover.setSpeed(10);
			mover.moveTo(new Point(300, 400, 0));
		}
	}

	/** Its mover is stopped by a speed of zero at 2 s and goes on at 4 s. */
	static class Halt extends Space {
		private static final long serialVersionUID = 1L;

		double xWhileStopped = -1;

		Halt(Engine engine) {
			super(engine);
		}

		@Override
		public void onStartup() {
			super.onStartup();
			at(2, () -> mover.setSpeed(0));
			at(3, () -> xWhileStopped = mover.getX());
			at(4, () -> mover.setSpeed(10));
		}

		void at(double time, Runnable action) {
			new DynamicEvent(this, time, TimeUnits.SECOND) {
				private static final long serialVersionUID = 1L;

				@Override
				public void execute() {
					super.execute();
					action.run();
				}
			};
		}
	}

	/** Its mover's arrival callback sends it on a second move, with a callback of its own. */
	static class Relay extends Environment {
		private static final long serialVersionUID = 1L;

		int legs;

		Relay(Engine engine) {
			super(engine);
		}

		@Override
		public void onStartup() {
			super.onStartup();
			setupSpace(500, 500);
			mover = new Mover(getEngine(), this);
			mover.setEnvironment(this);
			mover.jumpTo(0, 0, 0);
			mover.setSpeed(10);
			ExtAgentWithSpatialMetrics movement = mover.ext(ExtAgentWithSpatialMetrics.class);
			movement.setArrivalCallback(new Leg(() -> {
				movement.setArrivalCallback(new Leg(null));
				mover.moveTo(new Point(300, 0, 0));
			}));
			mover.moveTo(new Point(300, 400, 0));
		}

		class Leg implements ArrivalCallback {
			final Runnable next;

			Leg(Runnable next) {
				this.next = next;
			}

			@Override
			public void onArrival(Agent agent) {
				legs++;
				if (next != null) {
					next.run();
				}
			}

			@Override
			public void onCancel(Agent agent) {
			}

			@Override
			public void onDestroy(Agent agent) {
			}
		}
	}

	/** Its mover's own arrival handler sends it on a second move, with a callback for that move. */
	static class HandlerRelay extends Environment {
		private static final long serialVersionUID = 1L;

		double calledBackAt = -1;

		HandlerRelay(Engine engine) {
			super(engine);
		}

		@Override
		public void onStartup() {
			super.onStartup();
			setupSpace(500, 500);
			mover = new Mover(getEngine(), this) {
				private static final long serialVersionUID = 1L;

				@Override
				public void onArrival() {
					super.onArrival();
					if (y > 0) {
						ext(ExtAgentWithSpatialMetrics.class).setArrivalCallback(new ArrivalCallback() {
							@Override
							public void onArrival(Agent agent) {
								calledBackAt = time();
							}

							@Override
							public void onCancel(Agent agent) {
							}

							@Override
							public void onDestroy(Agent agent) {
							}
						});
						moveTo(new Point(300, 0, 0));
					}
				}
			};
			mover.setEnvironment(this);
			mover.jumpTo(0, 0, 0);
			mover.setSpeed(10);
			mover.moveTo(new Point(300, 400, 0));
		}
	}

	/** Notes the time it arrives and where it stands then. */
	public static class Mover extends Agent {
		private static final long serialVersionUID = 1L;

		public double arrivedAt = -1, x, y;

		public Mover(Engine engine, Agent owner) {
			super(engine, owner, null);
		}

		@Override
		public void onArrival() {
			arrivedAt = time();
			x = getX();
			y = getY();
		}
	}

	@Test
	void arrivesAtThePointAfterItsDistanceAtItsSpeed() throws Exception {
		Space space = run(Space::new, 100);

		// 500 pixels, 50 m at the default scale of 10 pixels per metre, at 10 m/s
		assertEquals(5, space.mover.arrivedAt, 1e-9);
		assertEquals(300, space.mover.x, 1e-6);
		assertEquals(400, space.mover.y, 1e-6);
		assertFalse(space.mover.isMoving());
	}

	@Test
	void aMoverAtSpeedZeroStaysWhereItIsAndGoesOnWhenItsSpeedComesBack() throws Exception {
		Halt halt = run(Halt::new, 100);

		// 20 m of the 50 m done by 2 s; the other 30 m from 4 s
		assertEquals(120, halt.xWhileStopped, 1e-6);
		assertEquals(7, halt.mover.arrivedAt, 1e-9);
		assertEquals(400, halt.mover.y, 1e-6);
	}

	@Test
	void anArrivalCallbackMayStartTheNextMoveWithItsOwnCallback() throws Exception {
		Relay relay = run(Relay::new, 100);

		// 50 m, then 40 m straight up to (300, 0), at 10 m/s
		assertEquals(2, relay.legs);
		assertEquals(9, relay.mover.arrivedAt, 1e-9);
		assertEquals(0, relay.mover.y, 1e-6);
	}

	@Test
	void anArrivalHandlerMayStartTheNextMoveWithItsOwnCallback() throws Exception {
		HandlerRelay relay = run(HandlerRelay::new, 100);

		// the callback set in the handler at 5 s is called on the second arrival, after 40 m more
		assertEquals(9, relay.calledBackAt, 1e-9);
	}
}
