package components

import ecs.Component

/** Marks an entity that should copy over its entire state to the simulation engine. */
class SnapshotC extends Component
