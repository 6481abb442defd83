// Stand-in for Minecraft's server-side level (host): block entities by position, and their capabilities.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.BlockCapability;

public class ServerLevel extends Level {
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public ServerLevel(ResourceKey<Level> dimension) { super(dimension); }

    public void setBlockEntity(BlockEntity be) { blockEntities.put(be.getBlockPos(), be); }
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    /** The block entity there answers a capability when it is of the capability's type, on every side. */
    public <T, C> T getCapability(BlockCapability<T, C> cap, BlockPos pos, C context) {
        BlockEntity be = blockEntities.get(pos);
        return cap.type().isInstance(be) ? cap.type().cast(be) : null;
    }
}
