// Stand-in for MineColonies' builder job (host).
package com.minecolonies.core.colony.jobs;

public class JobBuilder {
}
