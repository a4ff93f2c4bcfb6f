import com.bridalix.chart.BarChart;
import com.bridalix.image.PngEncoder;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Builds a bar chart in code and writes it to the PNG file named by the first argument.
 * Run after `mvn -B -q compile`: java -cp target/classes examples/ChartToPng.java chart.png
 */
public class ChartToPng {

    public static void main(String[] args) throws Exception {
        BarChart chart = new BarChart();
        chart.setSeriesCount(2);
        chart.setSampleCount(4);
        chart.setSampleValues(0, new double[] {12, 25, 31, 44});
        chart.setSampleValues(1, new double[] {8, 17, 29, 38});
        chart.setSampleLabels(new String[] {"Q1", "Q2", "Q3", "Q4"});
        chart.setSeriesLabels(new String[] {"2008", "2009"});
        chart.setSampleLabelsOn(true);
        chart.setValueLabelsOn(true);
        chart.setLegendOn(true);
        chart.setTitle("Sales per quarter");
        chart.setTitleOn(true);
        chart.setSize(480, 320);

        // The image matches the chart's 480 by 320 size. TYPE_INT_RGB has no alpha channel.
        BufferedImage image = new BufferedImage(480, 320, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        chart.setExternalGraphics(g, image);
        chart.paint(g);
        // The graphics are released after painting and before the image is encoded.
        g.dispose();

        // The file is closed even when encoding throws. A file name must be given as the first
        // argument.
        try (OutputStream out = new FileOutputStream(args[0])) {
            new PngEncoder().encode(image, out);
        }
    }
}
