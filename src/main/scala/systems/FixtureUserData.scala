/*
 * Box2D fixture user data: owning body, definition, IDs and a collision-veto predicate.
 */
package systems

import com.badlogic.gdx.physics.box2d.{Body, FixtureDef}

class FixtureUserData(val body: Body, val fixtureDef: FixtureDef, val uniqueID: Long, val index: Int, val particleCollider: Boolean, val disableCollisions: (BodyUserData, BodyUserData) => Boolean)
