// Stand-in for Valkyrien Skies org.valkyrienskies.core.api.ships.LoadedServerShip (host): a server ship whose chunks are loaded.
package org.valkyrienskies.core.api.ships;

public interface LoadedServerShip extends ServerShip {
}
