// Stand-in for the offline maps the guide's server offers (which can't be had): for each street
// network data/offline/<name>.osm, GET /maps/<name>-v2.zip (the vector map: map file and routing
// graphs) and GET /maps/<name>.mbtiles (the raster map), made by OfflineMapFiles when the server
// starts; the main JSON's offline_map_file_size_v2 and offline_map_file_size_mbtiles give their sizes.
package guide.server;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

public class OfflineMapEndpoints {

    static void register(GuideServer server) {
        File[] networks = new File(server.dataDir(), "offline").listFiles((dir, name) -> name.endsWith(".osm"));
        if (networks == null) {
            return;
        }
        for (File network : networks) {
            OfflineMapFiles files;
            try {
                files = OfflineMapFiles.make(network);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.route("/maps/" + files.vectorZip.getName(), exchange -> GuideServer.sendFile(exchange, files.vectorZip));
            server.route("/maps/" + files.mbtiles.getName(), exchange -> GuideServer.sendFile(exchange, files.mbtiles));
            server.put("offline_map_file_size_v2", String.valueOf(files.vectorZip.length()));
            server.put("offline_map_file_size_mbtiles", String.valueOf(files.mbtiles.length()));
        }
    }
}
