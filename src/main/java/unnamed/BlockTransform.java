package unnamed;

/**
 * One pass of a block circuit over its state; in and out are the block buffers.
 */
interface BlockTransform {
    void processBlock(byte[] in, byte[] out);
}
