// Stand-in for the offline map files of the guide's server (which can't be had), made when the server
// replacement starts (once for each content of the file) from the small street network
// data/offline/<name>.osm:
// - <name>-v2.zip, the vector map as the app unzips it into its download folder: <name>-gh/ holds the
//   car graph (GraphHopper imports the OSM file) and <name>.map, a mapsforge map file of the OSM file's
//   bounds with empty tiles (the smallest valid one); <name>-gh/<name>-gh/ holds the foot graph;
// - <name>.mbtiles, the raster map: an SQLite file of the MBTiles schema (made by the sqlite3 program,
//   which the build needs anyway) with one plain tile image for every tile of zoom levels 12 to 14
//   over the bounds.
package guide.server;

import com.graphhopper.GraphHopper;
import com.graphhopper.routing.util.EncodingManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class OfflineMapFiles {

    static final int MBTILES_MIN_ZOOM = 12;
    static final int MBTILES_MAX_ZOOM = 14;
    /** The zoom level whose tiles make the map file's tile index. */
    static final int MAP_BASE_ZOOM = 14;

    final File vectorZip;
    final File mbtiles;

    private OfflineMapFiles(File vectorZip, File mbtiles) {
        this.vectorZip = vectorZip;
        this.mbtiles = mbtiles;
    }

    /**
     * Makes both files from osmFile (data/offline/&lt;name&gt;.osm), or finds them made from the same
     * file before: they are kept in &lt;temporary folder&gt;/guide-server-maps/&lt;name&gt;-&lt;MD5 of the file&gt;/.
     */
    static synchronized OfflineMapFiles make(File osmFile) throws IOException {
        String name = osmFile.getName().replace(".osm", "");
        File cache = new File(System.getProperty("java.io.tmpdir"), "guide-server-maps");
        File dir = new File(cache, name + "-" + GuideServer.md5(Files.readAllBytes(osmFile.toPath())));
        OfflineMapFiles files = new OfflineMapFiles(new File(dir, name + "-v2.zip"), new File(dir, name + ".mbtiles"));
        if (files.vectorZip.isFile() && files.mbtiles.isFile()) {
            return files;
        }
        cache.mkdirs();
        File work = Files.createTempDirectory(cache.toPath(), name).toFile();
        try {
            double[] bounds = bounds(osmFile);
            File vectorDir = new File(work, "unzipped");
            File mapDir = new File(vectorDir, name + "-gh");
            importGraph(osmFile, mapDir, "CAR");
            importGraph(osmFile, new File(mapDir, name + "-gh"), "FOOT");
            writeMapFile(new File(mapDir, name + ".map"), bounds);
            zip(vectorDir, new File(work, files.vectorZip.getName()));
            delete(vectorDir.toPath());
            writeMbtiles(new File(work, files.mbtiles.getName()), name, bounds);
            // another JVM may have made them meanwhile
            if (!work.renameTo(dir) && !(files.vectorZip.isFile() && files.mbtiles.isFile())) {
                throw new IOException("can't keep the offline maps in " + dir);
            }
        } finally {
            delete(work.toPath());
        }
        return files;
    }

    /** minLat, minLon, maxLat, maxLon of the OSM file's bounds element. */
    static double[] bounds(File osmFile) throws IOException {
        String osm = new String(Files.readAllBytes(osmFile.toPath()), StandardCharsets.UTF_8);
        Matcher bounds = Pattern.compile("<bounds\\s+minlat=\"([-0-9.]+)\"\\s+minlon=\"([-0-9.]+)\"\\s+"
                + "maxlat=\"([-0-9.]+)\"\\s+maxlon=\"([-0-9.]+)\"").matcher(osm);
        if (!bounds.find()) {
            throw new IOException(osmFile + ": no bounds element");
        }
        double[] result = new double[4];
        for (int i = 0; i < 4; i++) {
            result[i] = Double.parseDouble(bounds.group(i + 1));
        }
        return result;
    }

    /** A GraphHopper graph of one vehicle, with the "fastest" shortcuts the app's mobile loader expects. */
    private static void importGraph(File osmFile, File graphDir, String vehicle) {
        GraphHopper hopper = new GraphHopper().forDesktop()
                .setOSMFile(osmFile.getPath())
                .setGraphHopperLocation(graphDir.getPath())
                .setEncodingManager(new EncodingManager(vehicle))
                .setCHShortcuts("fastest");
        hopper.importOrLoad();
        hopper.close();
    }

    /**
     * A mapsforge binary map file (format version 3): the header with the bounds, no tags, one zoom
     * interval (base zoom 14, zoom 0 to 21), whose sub-file is the tile index of the bounds' tiles, all
     * empty (each entry points at the index's end, so every tile block has length 0).
     */
    static void writeMapFile(File file, double[] bounds) throws IOException {
        int minX = tileX(bounds[1], MAP_BASE_ZOOM);
        int maxX = tileX(bounds[3], MAP_BASE_ZOOM);
        int minY = tileY(bounds[2], MAP_BASE_ZOOM);
        int maxY = tileY(bounds[0], MAP_BASE_ZOOM);
        long indexSize = 5L * (maxX - minX + 1) * (maxY - minY + 1);

        ByteArrayOutputStream headerBytes = new ByteArrayOutputStream();
        DataOutputStream header = new DataOutputStream(headerBytes);
        header.writeInt(3);
        header.writeLong(0); // file size, set below
        header.writeLong(System.currentTimeMillis());
        header.writeInt(microdegrees(bounds[0]));
        header.writeInt(microdegrees(bounds[1]));
        header.writeInt(microdegrees(bounds[2]));
        header.writeInt(microdegrees(bounds[3]));
        header.writeShort(256);
        byte[] projection = "Mercator".getBytes(StandardCharsets.UTF_8);
        header.writeByte(projection.length);
        header.write(projection);
        header.writeByte(0); // no optional fields
        header.writeShort(0); // POI tags
        header.writeShort(0); // way tags
        header.writeByte(1); // zoom intervals
        header.writeByte(MAP_BASE_ZOOM);
        header.writeByte(0);
        header.writeByte(21);
        header.writeLong(0); // sub-file start, set below
        header.writeLong(indexSize);
        byte[] remaining = headerBytes.toByteArray();

        byte[] magic = "mapsforge binary OSM".getBytes(StandardCharsets.US_ASCII);
        long subFileStart = magic.length + 4 + remaining.length;
        long fileSize = subFileStart + indexSize;
        putLong(remaining, 4, fileSize);
        putLong(remaining, remaining.length - 16, subFileStart);

        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.write(magic);
            out.writeInt(remaining.length);
            out.write(remaining);
            for (long tile = 0; tile < indexSize / 5; tile++) {
                out.writeByte((int) (indexSize >>> 32));
                out.writeInt((int) indexSize);
            }
        }
    }

    /** An MBTiles file: metadata, and one plain PNG for every tile of the zoom levels over the bounds. */
    static void writeMbtiles(File file, String name, double[] bounds) throws IOException {
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0xF2EFE9));
        graphics.fillRect(0, 0, 256, 256);
        graphics.setColor(new Color(0xD0CCC4));
        graphics.drawRect(0, 0, 255, 255);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        StringBuilder hex = new StringBuilder();
        for (byte b : png.toByteArray()) {
            hex.append(String.format("%02x", b));
        }

        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE metadata (name TEXT, value TEXT);\n");
        sql.append("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB);\n");
        sql.append("CREATE UNIQUE INDEX tile_index ON tiles (zoom_level, tile_column, tile_row);\n");
        String[][] metadata = {{"name", name}, {"type", "baselayer"}, {"version", "1"}, {"description", name + " (plain tiles)"},
                {"format", "png"}, {"bounds", bounds[1] + "," + bounds[0] + "," + bounds[3] + "," + bounds[2]},
                {"minzoom", String.valueOf(MBTILES_MIN_ZOOM)}, {"maxzoom", String.valueOf(MBTILES_MAX_ZOOM)}};
        for (String[] entry : metadata) {
            sql.append("INSERT INTO metadata VALUES ('").append(entry[0]).append("', '").append(entry[1]).append("');\n");
        }
        sql.append("BEGIN;\n");
        for (int zoom = MBTILES_MIN_ZOOM; zoom <= MBTILES_MAX_ZOOM; zoom++) {
            for (int x = tileX(bounds[1], zoom); x <= tileX(bounds[3], zoom); x++) {
                for (int y = tileY(bounds[2], zoom); y <= tileY(bounds[0], zoom); y++) {
                    // MBTiles rows count from the south (TMS)
                    sql.append("INSERT INTO tiles VALUES (").append(zoom).append(", ").append(x).append(", ")
                            .append((1 << zoom) - 1 - y).append(", X'").append(hex).append("');\n");
                }
            }
        }
        sql.append("COMMIT;\n");

        Process sqlite = new ProcessBuilder("sqlite3", file.getPath()).redirectErrorStream(true).start();
        try (Writer in = new java.io.OutputStreamWriter(sqlite.getOutputStream(), StandardCharsets.UTF_8)) {
            in.write(sql.toString());
        }
        String output = new String(sqlite.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (sqlite.waitFor() != 0 || !output.isEmpty()) {
                throw new IOException("sqlite3 " + file + ": " + output);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** The folder's files, their paths relative to it, with an entry for each folder. */
    private static void zip(File dir, File zipFile) throws IOException {
        Path root = dir.toPath();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile));
             Stream<Path> paths = Files.walk(root)) {
            for (Path path : (Iterable<Path>) paths.sorted()::iterator) {
                if (path.equals(root)) {
                    continue;
                }
                String name = root.relativize(path).toString().replace(File.separatorChar, '/');
                if (Files.isDirectory(path)) {
                    zip.putNextEntry(new ZipEntry(name + "/"));
                } else {
                    zip.putNextEntry(new ZipEntry(name));
                    try (InputStream in = new FileInputStream(path.toFile())) {
                        in.transferTo(zip);
                    }
                }
                zip.closeEntry();
            }
        }
    }

    static int tileX(double longitude, int zoom) {
        return (int) Math.floor((longitude + 180) / 360 * (1 << zoom));
    }

    static int tileY(double latitude, int zoom) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (int) Math.floor((0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * (1 << zoom));
    }

    private static int microdegrees(double degrees) {
        return (int) Math.round(degrees * 1000000);
    }

    private static void putLong(byte[] bytes, int at, long value) {
        for (int i = 7; i >= 0; i--) {
            bytes[at + i] = (byte) value;
            value >>>= 8;
        }
    }

    private static void delete(Path path) {
        if (!Files.exists(path)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(path)) {
            paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            // left for the system's temporary folder cleaning
        }
    }
}
