/*
 * Network payload for a giant. The no-argument constructor leaves state and sad null, and c
 * reports the runtime class.
 */
package components.identity

import zenrelia.StateMachine.SSM
import network.{NetworkComponentData, SpineAnimationData}

case class NetworkGiantData(left: Boolean, state: SSM.StateData, sad: SpineAnimationData) extends NetworkComponentData{
  def this(other: NetworkGiantData){
    this(other.left, other.state, other.sad)
  }
  def this(){
    this(false, null, null)
  }

  override def c: Class[NetworkGiantData] = classOf[NetworkGiantData]

}
