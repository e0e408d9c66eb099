// Stand-in for the Wear data layer's NodeClient: the connected watches are the ids listed, comma separated,
// in the system property wear.nodes (none when it is unset).
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.List;

public class NodeClient {
    public Task<List<Node>> getConnectedNodes() {
        return Tasks.call(DataClient.EXECUTOR, () -> {
            List<Node> nodes = new ArrayList<>();
            for (String id : System.getProperty("wear.nodes", "").split(",")) {
                if (!id.trim().isEmpty()) {
                    nodes.add(new Node(id.trim()));
                }
            }
            return nodes;
        });
    }
}
