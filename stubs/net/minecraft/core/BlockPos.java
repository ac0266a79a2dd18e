// Stand-in for Minecraft 1.20.1 net.minecraft.core.BlockPos (host): a block position, immutable or (MutableBlockPos) reusable.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public BlockPos m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos m_7494_() {
        return m_6630_(1);
    }

    public BlockPos m_6630_(int n) {
        return m_7918_(0, n, 0);
    }

    public BlockPos m_7495_() {
        return m_6625_(1);
    }

    public BlockPos m_6625_(int n) {
        return m_7918_(0, -n, 0);
    }

    public BlockPos m_121945_(Direction dir) {
        return m_5484_(dir, 1);
    }

    public BlockPos m_5484_(Direction dir, int n) {
        return m_7918_(dir.m_122429_() * n, dir.m_122430_() * n, dir.m_122431_() * n);
    }

    public BlockPos m_7949_() {
        return this;
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            super(0, 0, 0);
        }

        public MutableBlockPos m_122178_(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        @Override
        public BlockPos m_7918_(int dx, int dy, int dz) {
            return new BlockPos(x + dx, y + dy, z + dz);
        }

        @Override
        public BlockPos m_7949_() {
            return new BlockPos(x, y, z);
        }
    }
}
