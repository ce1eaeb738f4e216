/*
 * Holds one planet's spots and links, derives each spot's children from the links when
 * constructed, and turns the data into ECS entities. createPlanetEntities builds a MapSpotC per
 * spot by loading its map. It then builds MapLinkCs wired through the spot-to-component map, and
 * copies locks and outgoing links onto the spot components. It returns the planet entity, then the
 * spot entities, then the link entities.
 */
package progress

import ecs._
import map._
import mapselect.components._

import com.badlogic.gdx.graphics.g3d.Model

import entities.EntityCreator

case class PlanetData(
    mapSpots: Array[MapSpotData],
    mapLinks: Array[MapLinkData],
    start: MapSpotData
) {
  // Children are the b ends of every link whose a end is this spot, in link order.
  mapSpots foreach { ms =>
    ms.children = (mapLinks filter (_.a == ms) map (_.b)).toList
  }

  // The default next map is the only child of the given spot, once all of that child's locks are beaten
  def getNextMapDefault (filename: String) (implicit progress: Progress): Option[String] = {
    val ms = mapSpots find (_.mapFilename == filename)
    ms collect {
      case data if data.children.length == 1 &&
        (data.children.head.locks forall (d => progress isMapBeat d.mapFilename)) => data.children.head.mapFilename
    }
  }

  private var mapSpotMap: Map[MapSpotData, MapSpotC] = _
  private var mapLinkMap: Map[MapLinkData, MapLinkC] = _

  def createPlanetEntities (planetModel: Model): List[Entity] = {
    val pc = new PlanetC(planetModel)
    val planetEntity = new Entity(EntityCreator.createNetworkID).addComponent(pc)

    val mscs = mapSpots map { (d: MapSpotData) =>
      val mt = MapSerializer.load(d.mapFilename, true, true).get
      val challenges = mt._2.getChallenges
      val isStart = d == start
      new MapSpotC(d.vertexIndex, pc, d.mapFilename, d._type, challenges, isStart)
    }
    // Keys are MapSpotData values, so every link end and lock must be a spot listed in mapSpots or
    // the lookups below throw.
    mapSpotMap = (mapSpots zip mscs).toMap

    val mlcs = mapLinks map { (d: MapLinkData) =>
      new MapLinkC(mapSpotMap(d.a), mapSpotMap(d.b), d.path)
    }
    mapLinkMap = (mapLinks zip mlcs).toMap

    (mscs zip mapSpots) foreach { case (msc, ms) =>
      msc.locks = ms.locks map (mapSpotMap(_))
    }

    mscs foreach { msc =>
      msc.outgoingLinks = (mlcs filter (_.a == msc)).toSet
    }

    val mapSpotEntities = mscs.map((msc: MapSpotC) => new Entity(EntityCreator.createNetworkID).addComponent(msc))
    val mapLinkEntities = mlcs.map((mlc: MapLinkC) => new Entity(EntityCreator.createNetworkID).addComponent(mlc))

    List(planetEntity) ++ mapSpotEntities ++ mapLinkEntities
  }
}
