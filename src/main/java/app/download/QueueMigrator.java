/*
 * Reacts to network changes by starting queued work or by pulling running tasks back into the
 * pending list.
 */
package app.download;

import android.content.Context;

import app.network.NetworkObserver;

public class QueueMigrator extends NetworkObserver {
    public final TaskEngine engine;

    public QueueMigrator(TaskEngine engine, Context context) {
        super(context);
        this.engine = engine;
    }

    @Override
    public void onNetworkChanged(int oldNetwork, int network) {
        switch (network) {
            case 1:
                engine.dispatch(TaskEngine.TYPE_HTTP_DOWNLOAD);
                engine.dispatch(TaskEngine.TYPE_FILE_UPLOAD);
                break;
            case 2:
                // Coming from type 0 only starts pending work. Any other previous type requeues
                // running tasks, and requeueAll takes back only tasks whose network value is below
                // the new type.
                if (oldNetwork == 0) {
                    engine.dispatch(TaskEngine.TYPE_HTTP_DOWNLOAD);
                    engine.dispatch(TaskEngine.TYPE_FILE_UPLOAD);
                } else {
                    engine.requeueAll(engine.httpTasks);
                    engine.requeueAll(engine.externalTasks);
                }
                break;
            default:
                engine.requeueAll(engine.httpTasks);
                engine.requeueAll(engine.externalTasks);
                break;
        }
    }
}
