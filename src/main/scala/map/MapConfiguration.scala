/*
 * Holds the strider configuration that map setup code receives.
 */
package map

import entities.enemies.StriderConfiguration

class MapConfiguration(val striderConfiguration: StriderConfiguration)
