// Stand-in for Forge 1.20.1 net.minecraftforge.eventbus.api.Event (host): base of every posted event, with cancel and result.
package net.minecraftforge.eventbus.api;

public class Event {
    public enum Result { DENY, DEFAULT, ALLOW }

    private boolean canceled;
    private Result result = Result.DEFAULT;

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        canceled = cancel;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result value) {
        result = value;
    }
}
