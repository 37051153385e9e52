// Stand-in for NeoForge's payload context.
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
    /** Runs the work on the client thread's next tick. */
    void enqueueWork(Runnable work);
}
