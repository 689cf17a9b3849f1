/*
 * Builds a fixed-size about box that shows title text, a description and a panel of details read
 * from the running Java runtime's system properties. The constructor first creates and lays out
 * every component in initComponents, then replaces the placeholder texts with real values and
 * fonts. Only after that does it pack the window, so the size reflects the final texts. It then
 * registers the dialog under the key "about" with the application's window registry, passing
 * positionOnScreen as the callback. Closing the window or pressing Escape only hides it, so the
 * same instance can be shown again, and the website button hands a fixed address to the
 * application.
 */
package pseudo;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

public final class AboutDialog extends JDialog {

    /**
     * The application object, kept only so the website button can ask it to open the address.
     */
    private final App thePseudo;
    private JLabel appIconLabel;
    private JLabel titleLabel;
    private JLabel subtitleLabel;
    private JLabel versionLabel;
    private JLabel descriptionLabel;
    private JLabel authorLabel;
    private JPanel runtimePanel;
    private JLabel runtimeVersionLabel;
    private JLabel runtimeVersionValue;
    private JLabel runtimeVendorLabel;
    private JLabel runtimeVendorValue;
    private JLabel vmLabel;
    private JLabel vmValue;
    private JLabel platformLabel;
    private JLabel platformValue;
    private JLabel runtimeNoticeLabel;
    private JButton websiteButton;

    /**
     * initComponents must run first, because every label and button field is null until it creates
     * them.
     */
    public AboutDialog(App app, Frame parent, boolean modal) {
        super(parent, modal);
        thePseudo = app;
        initComponents();
        setIconImages(AppIcon.windowImages());
        // The 80-pixel icon matches the fixed 80x80 slot that both layout groups reserve for this
        // label.
        appIconLabel.setIcon(AppIcon.icon(80));
        appIconLabel.getAccessibleContext().setAccessibleName("Pseudo application icon");
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 28f));
        subtitleLabel.setFont(subtitleLabel.getFont().deriveFont(14f));
        // Replaces the "Version" placeholder that initComponents puts in the same label.
        versionLabel.setText("Version " + Pseudo.VERSION_STR);
        // Prefers java.runtime.version, which usually carries the full build string, and falls
        // back to java.version when that property is absent.
        runtimeVersionValue.setText(System.getProperty("java.runtime.version", System.getProperty("java.version")));
        runtimeVendorValue.setText(System.getProperty("java.vendor"));
        vmValue.setText(System.getProperty("java.vm.name"));
        // Joins two standard properties, giving text such as "Linux (amd64)".
        platformValue.setText(System.getProperty("os.name") + " (" + System.getProperty("os.arch") + ")");
        // Boolean.getBoolean is true only when the system property is set to "true", ignoring
        // case, so the notice stays hidden when the property is unset or holds any other text.
        runtimeNoticeLabel.setVisible(Boolean.getBoolean("pseudo.bundledRuntime"));

        // Escape hides rather than disposes, in line with HIDE_ON_CLOSE, so the registered
        // instance stays usable.
        getRootPane().registerKeyboardAction(event -> setVisible(false),
                KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        // pack runs before registration so that getWidth and getHeight in positionOnScreen already
        // hold the laid-out size, whenever the registry calls it.
        pack();
        app.windows.register("about", this, this::positionOnScreen);
    }

    /**
     * Centres the dialog horizontally and places it one third of the way down the usable area of
     * its screen, meaning the screen bounds minus insets such as task bars. For example, on a
     * 1920x1080 screen at the origin with a 40-pixel bottom inset, a 500x600 dialog has 1920x1040
     * available, so x = 1420/2 = 710 and y = 440/3 = 146. Math.max(0, ...) keeps a dialog larger
     * than the area at the area's top-left corner instead of pushing it off-screen.
     */
    private void positionOnScreen() {
        GraphicsConfiguration configuration = getGraphicsConfiguration();
        Rectangle screen = configuration.getBounds();
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(configuration);
        int availableWidth = screen.width - insets.left - insets.right;
        int availableHeight = screen.height - insets.top - insets.bottom;
        setLocation(screen.x + insets.left + Math.max(0, (availableWidth - getWidth()) / 2),
                screen.y + insets.top + Math.max(0, (availableHeight - getHeight()) / 3));
    }

    /**
     * Creates the components and gives them placeholder texts that the constructor overwrites. It
     * then builds two GroupLayouts, one inside the runtime panel and one for the content pane.
     */
    private void initComponents() {
        appIconLabel = new JLabel();
        titleLabel = new JLabel();
        subtitleLabel = new JLabel();
        versionLabel = new JLabel();
        descriptionLabel = new JLabel();
        authorLabel = new JLabel();
        runtimePanel = new JPanel();
        runtimeVersionLabel = new JLabel();
        runtimeVersionValue = new JLabel();
        runtimeVendorLabel = new JLabel();
        runtimeVendorValue = new JLabel();
        vmLabel = new JLabel();
        vmValue = new JLabel();
        platformLabel = new JLabel();
        platformValue = new JLabel();
        runtimeNoticeLabel = new JLabel();
        websiteButton = new JButton();

        // Hiding instead of disposing keeps the instance and its registration alive between
        // showings.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setTitle("About Pseudo");
        // A fixed size fits the layout, whose gaps and the icon slot are set in pixels.
        setResizable(false);

        titleLabel.setText("Pseudo");

        subtitleLabel.setText("Nonword Generator");

        versionLabel.setText("Version");

        // The explicit <br> tags set where the description breaks into lines.
        descriptionLabel.setText(LineSpacing.html("<html>This application creates nonwords from source strings (e.g. words). Bigram "
                + "<br>and trigram constraints can be applied as well as lexicon filtering so that<br> nonwords are more likely to be pseudowords (i.e., pronounceable nonwords).</html>")); //NOI18N

        authorLabel.setText("Developed by Alex Example");

        runtimePanel.setBorder(BorderFactory.createTitledBorder("Java runtime"));

        runtimeVersionLabel.setText("Version");

        runtimeVersionValue.setText("Java version");

        runtimeVendorLabel.setText("Vendor");

        runtimeVendorValue.setText("Java vendor");

        vmLabel.setText("Virtual machine");

        vmValue.setText("Java virtual machine");

        platformLabel.setText("Platform");

        platformValue.setText("Operating system and architecture");

        runtimeNoticeLabel.setText("This Java runtime is included with Pseudo.");
        // The 14-pixel top border is the only space above the notice, because the panel's vertical
        // group adds no gap before it. While the notice is hidden, GroupLayout by default gives it
        // no space at all.
        runtimeNoticeLabel.setBorder(BorderFactory.createEmptyBorder(14, 0, 0, 0));
        runtimeNoticeLabel.setVisible(false);

        websiteButton.setText("Visit Pseudo Website");
        websiteButton.addActionListener(this::websiteButtonActionPerformed);

        // Horizontally, a column of labels and a column of values sit 18 pixels apart, with the
        // notice spanning below both and 12-pixel margins on each side.
        GroupLayout runtimeLayout = new GroupLayout(runtimePanel);
        runtimePanel.setLayout(runtimeLayout);
        runtimeLayout.setHorizontalGroup(
            runtimeLayout.createSequentialGroup()
            .addGap(12)
            .addGroup(runtimeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(runtimeLayout.createSequentialGroup()
            .addGroup(runtimeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(runtimeVersionLabel)
            .addComponent(runtimeVendorLabel)
            .addComponent(vmLabel)
            .addComponent(platformLabel))
            .addGap(18)
            .addGroup(runtimeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(runtimeVersionValue)
            .addComponent(runtimeVendorValue)
            .addComponent(vmValue)
            .addComponent(platformValue)))
            .addComponent(runtimeNoticeLabel))
            .addGap(12)
        );
        // Each label shares a baseline row with its value, and rows are 8 pixels apart, so labels
        // and values line up even if their fonts differ.
        runtimeLayout.setVerticalGroup(
            runtimeLayout.createSequentialGroup()
            .addGap(8)
            .addGroup(runtimeLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(runtimeVersionLabel)
            .addComponent(runtimeVersionValue))
            .addGap(8)
            .addGroup(runtimeLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(runtimeVendorLabel)
            .addComponent(runtimeVendorValue))
            .addGap(8)
            .addGroup(runtimeLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(vmLabel)
            .addComponent(vmValue))
            .addGap(8)
            .addGroup(runtimeLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(platformLabel)
            .addComponent(platformValue))
            .addComponent(runtimeNoticeLabel)
            .addGap(12)
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The icon takes exactly 80 pixels, with the title, subtitle and version stacked 20 pixels
        // to its right. The runtime panel's maximum of Short.MAX_VALUE lets it stretch to the
        // widest item in the column.
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
            .addGap(24)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
            .addComponent(appIconLabel, 80, 80, 80)
            .addGap(20)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(titleLabel)
            .addComponent(subtitleLabel)
            .addComponent(versionLabel)))
            .addComponent(descriptionLabel)
            .addComponent(authorLabel)
            .addComponent(runtimePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(websiteButton))
            .addGap(24)
        );
        // The icon and the three-line text stack are centred against each other, and the remaining
        // items follow in a single column with fixed gaps.
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addGap(24)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
            .addComponent(appIconLabel, 80, 80, 80)
            .addGroup(layout.createSequentialGroup()
            .addComponent(titleLabel)
            .addGap(3)
            .addComponent(subtitleLabel)
            .addGap(7)
            .addComponent(versionLabel)))
            .addGap(20)
            .addComponent(descriptionLabel)
            .addGap(16)
            .addComponent(authorLabel)
            .addGap(32)
            .addComponent(runtimePanel)
            .addGap(20)
            .addComponent(websiteButton)
            .addGap(20)
        );
    }

    /**
     * Passes a fixed address to the application's URL opener; the dialog itself does no browsing.
     */
    private void websiteButtonActionPerformed(ActionEvent event) {
        thePseudo.openTheURL("https://author.example/pseudo/");
    }
}
