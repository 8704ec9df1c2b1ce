// Stand-in for Folia's marker class, not the real one (see README).
package io.papermc.paper.threadedregions;

/**
 * Stand-in for Folia's region server class. Only its presence on the class path matters: the
 * plug-in loads it by name to tell Folia from Spigot and Paper.
 */
public final class RegionizedServer {

    private RegionizedServer() {}
}
