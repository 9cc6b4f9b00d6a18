package com.zaldetra.ctmem.NamingViewer.gui;

import com.zaldetra.ctmem.emapi.JacorbPropsPassCrypt;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jacorb.config.ConfigurationException;
import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.SimpleLayout;
import org.jacorb.config.Configuration;
import org.jacorb.config.JacORBConfiguration;
import org.jacorb.orb.ParsedIOR;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.Binding;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.BindingType;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;

/**
 * NamingViewerFrame class is responsible for building the main frame, adding all 
 * the needed widgets and coordinating between them
 */
public class NamingViewerFrame extends JFrame implements TreeSelectionListener
{
  private static Category m_logger = null;

  private ORB m_orb;

  NamingContext m_rootNc = null;
  private String m_host = null;
  private String m_port = null;
  private String [] m_args = null;
  NameComponent [] m_selFullName = null;

  NsRenderer m_nsRenderer = new NsRenderer();

  //
  // Naming Viewer Frame Widgets
  //
  BorderLayout m_mainLayout = new BorderLayout();
  JPanel m_treePanel = new JPanel();
  CardLayout m_treePanelLayout = new CardLayout();
  JPanel m_tablePanel = new JPanel();
  JTable m_table = null;
  JScrollPane m_treePanelScrollPane = new JScrollPane();
  NsTreeNode m_rootNode = new NsTreeNode(0,"Root","");
  JTree m_tree = null;
  JScrollPane m_tablePanelScrollPane = new JScrollPane();
  JPanel m_statusPanel = new JPanel();
  FlowLayout m_statusPanelLayout = new FlowLayout();
  JLabel m_statusLabel = new JLabel();
  JToolBar m_toolBar = new JToolBar();
  BorderLayout m_tablePanelLayout = new BorderLayout();
  JLabel m_tableHeaderLabel = new JLabel();
  JSplitPane m_treeTableSplitPane = new JSplitPane();
  JMenuItem m_propertiesMenuItem = null;
  JButton m_propertiesButton = null;
  JMenuItem m_refreshMenuItem = null;
  JButton m_refreshButton = null;

  /**
   * Initializes Log4j 
   */
  private static void  initializeLog4j ()
  {
    // Without the ecs.home system property, the config file is looked up relative to the working
    // directory, as ./ini/log4j.namingviewer.
    String ecsHome = System.getProperty("ecs.home");
    if (ecsHome == null)
      ecsHome = ".";

    String filename = ecsHome +
				 File.separator + "ini" +
				 File.separator + "log4j.namingviewer";

    try {
      File f = new File (filename);
      // A missing config file is not an error; the fallback appender below covers that case.
      if (f.isFile ()) {
	PropertyConfigurator.configure (filename);
      }

      m_logger = Category.getInstance(NamingViewerFrame.class.getName ());

      // Adds the default appender only when neither the config file nor log4j already gave this
      // category an appender.
      if (!m_logger.getAllAppenders ().hasMoreElements ()) {
	RollingFileAppender rfa = new RollingFileAppender (new SimpleLayout (), "namingviewer.log");
	rfa.setName ("NV_RollingFileAppender");
	// Up to 50KB per file and a maximum of 2 files
	rfa.setMaxFileSize ("50kb");
	rfa.setAppend (true);
	// With two backups, at most three files of about 50KB each are kept: namingviewer.log, .1 and
	// .2.
	rfa.setMaxBackupIndex (2);
	m_logger.addAppender (rfa);
      }
    }
    catch (IOException e) {
      System.out.println ("Failed to configure log4j..." + e.toString ());
    }
  }

  /**
   * NamingViewerFrame constructor
   * @param args Contains the parameter(s) for the ORB initialization
   * @see #jbInit
   */
  public NamingViewerFrame (String [] args)
  {
    // The logger must exist before jbInit, because a jbInit failure is reported through m_logger.
    initializeLog4j ();
    m_args = args;

    try {
      jbInit ();
    }
    catch(Exception e) {
      m_logger.error("Failed to initialize NamingViewerFrame - Exception: " + e.toString());
    }
  }

  /**
   * Gets the Naming Service host name/IP dotted notation
   * @return the host name or a null
   */
  public String getNSHost() 
  {
    return m_host;
  }

  /**
   * Gets the Naming Service port number
   * @return the port number or a null
   */
  public String getNSPort() 
  {
    return m_port;
  }

  /**
   * Sets the Frame layout
   * @throws Exception Failed to initialize the Frame
   */
  void jbInit() throws Exception 
  {
    getContentPane().setLayout(m_mainLayout);

    m_treePanel.setDebugGraphicsOptions(0);
    m_treePanel.setPreferredSize(new Dimension(84, 74));
    m_treePanel.setLayout(m_treePanelLayout);
    m_statusPanel.setLayout(m_statusPanelLayout);
    m_statusPanelLayout.setAlignment(FlowLayout.LEFT);
    m_statusPanelLayout.setHgap(1);
    m_statusPanelLayout.setVgap(1);
    m_statusLabel.setText("");
    m_tablePanel.setLayout(m_tablePanelLayout);
    m_tableHeaderLabel.setText("");
    getContentPane().add(m_statusPanel, BorderLayout.SOUTH);
    m_statusPanel.add(m_statusLabel, null);
    getContentPane().add(m_toolBar, BorderLayout.NORTH);
    getContentPane().add(m_treeTableSplitPane, BorderLayout.CENTER);
    m_treeTableSplitPane.add( m_treePanel, JSplitPane.TOP );

    // This is the only card in the tree panel, so CardLayout always shows this scroll pane.
    m_treePanel.add( m_treePanelScrollPane, "jScrollPane1" );

    m_treeTableSplitPane.add( m_tablePanel, JSplitPane.BOTTOM );
    m_tablePanel.add(m_tablePanelScrollPane,  BorderLayout.CENTER);
    m_tablePanel.add(m_tableHeaderLabel, BorderLayout.NORTH);

    //
    // Menu items
    //
    JMenuBar menuBar = new JMenuBar ();
    JMenu fileMenu = new JMenu ("File");
    fileMenu.setMnemonic ('F');
    JMenu viewMenu = new JMenu ("View");
    viewMenu.setMnemonic ('V');
    JMenuItem exitMenuItem = new JMenuItem ("Exit");
    exitMenuItem.setMnemonic ('E');

    JMenuItem connectMenuItem = new JMenuItem ("Connect...");
    connectMenuItem.setMnemonic ('C');
    fileMenu.add (connectMenuItem);
    fileMenu.addSeparator ();
    fileMenu.add (exitMenuItem);

    JMenu objectMenu = new JMenu ("Object");
    objectMenu.setMnemonic ('O');

    m_propertiesMenuItem = new JMenuItem ("Properties...");
    // Properties stays disabled until a table row is selected, and Refresh until a connection
    // succeeds.
    m_propertiesMenuItem.setEnabled (false);
    m_propertiesMenuItem.setMnemonic ('P');

    objectMenu.add (m_propertiesMenuItem);

    m_refreshMenuItem = new JMenuItem ("Refresh");
    m_refreshMenuItem.setEnabled (false);
    m_refreshMenuItem.setMnemonic ('R');
    viewMenu.add (m_refreshMenuItem);

    menuBar.add (fileMenu);
    menuBar.add (viewMenu);
    menuBar.add (objectMenu);
    this.setJMenuBar (menuBar);

    //
    // Menu items listeners
    //
    exitMenuItem.addActionListener (new ExitActionListener (this));
    m_refreshMenuItem.addActionListener (new RefreshActionListener (this));
    connectMenuItem.addActionListener (new ConnectActionListener (this));
    m_propertiesMenuItem.addActionListener (new PropertiesActionListener (this));
    //
    // Add toolbar buttons
    //
    JButton connectButton = new JButton(NamingViewerImages.NV_CONNECT_ICON);
    connectButton.setToolTipText("Connect...");
    m_toolBar.add(connectButton);
    // Listener
    connectButton.addActionListener(new ConnectActionListener(this));

    m_refreshButton = new JButton(NamingViewerImages.NV_REFRESH_ICON);
    m_refreshButton.setToolTipText("Refresh");
    m_toolBar.addSeparator(new Dimension(7,5));
    m_toolBar.add(m_refreshButton);
    m_refreshButton.setEnabled(false);
    // Listener
    m_refreshButton.addActionListener(new RefreshActionListener(this));

    m_propertiesButton = new JButton(NamingViewerImages.NV_PROPERTIES_ICON);
    m_propertiesButton.setToolTipText("Properties...");
    m_toolBar.addSeparator(new Dimension(7,5));
    m_toolBar.add(m_propertiesButton);
    m_propertiesButton.setEnabled(false);
    // Listener
    m_propertiesButton.addActionListener(new PropertiesActionListener(this));

    JButton exitButton = new JButton(NamingViewerImages.NV_EXIT_ICON);
    exitButton.setToolTipText("Exit");
    m_toolBar.addSeparator(new Dimension(7,5));
    m_toolBar.add(exitButton);
    // Listener
    exitButton.addActionListener(new ExitActionListener(this));

    m_toolBar.setFloatable(false);
    m_toolBar.setMargin(new Insets(2, 2, 2, 2));
  }

  /**
   * Shows the properties of the selected Nameservice item
   * Retrieves the Object reference (IOR), parses it and shows the 
   * Object's name, Object ID, OBject's IOR, Type ID and the effective profile
   */
  public void showProperties ()
  {
    // Nothing happens without a selected row, so a double click on empty table space is ignored.
    int selectedRowIdx = m_table.getSelectedRow ();
    if (selectedRowIdx < 0)
      return;

    String objId = null;
    String objKind = null;
    String objIor = "";
    String objTypeId = "";

    // Column 0 holds the whole Binding object, not just its id (see NsTableModel.getValueAt).
    Binding binding = (Binding)m_table.getValueAt (selectedRowIdx, 0);

    int lastNameComp = binding.binding_name.length - 1;
    objId = binding.binding_name[lastNameComp].id;
    objKind = binding.binding_name[lastNameComp].kind;

    // m_selFullName was sized by valueChanged with one spare last slot; this puts the selected
    // object's name there. For context A/B and object X, the name becomes A, B, X.
    m_selFullName[m_selFullName.length - 1] = new NameComponent (objId, objKind);

    //
    // Get object IOR
    //
    try {
      org.omg.CORBA.Object corbaObj = m_rootNc.resolve (m_selFullName);
      objIor = m_orb.object_to_string (corbaObj);
    }
    catch (Exception e) {
      m_logger.error ("Failed to get IOR of Object " + objId + ". Exception: " + e.toString ());
    }

    //
    // Parse the IOR
    //
    objTypeId = "Failed to parse IOR";
    // If resolving failed, objIor is still "" here and parsing fails too. The dialog then shows
    // "Failed to parse IOR" as the type.
    try {
      ParsedIOR pIor = new ParsedIOR ((org.jacorb.orb.ORB) m_orb, objIor);
      objTypeId = pIor.getTypeId () + " " + pIor.getEffectiveProfile ();
    }
    catch (Exception e) {
      m_logger.error ("Failed to parse IOR of " + objId + ". Exception: " + e.toString ());
    }

    new IORDialog (this, objId + "'s Properties", true, objId, objKind, objIor, objTypeId).showDialog ();
  }

  /**
   * Resets the frame components to its default state; i.e., disable the buttons, empty the trees and tables 
   */
  private void resetGUI ()
  {
    // Menu Items
    m_propertiesMenuItem.setEnabled (false);
    // Buttons
    m_propertiesButton.setEnabled (false);
    m_refreshMenuItem.setEnabled (false);
    m_refreshButton.setEnabled (false);

    // Empty tree
    m_rootNode.clear ();

    // Reset Tree to default
    m_tree = new JTree(m_rootNode);
    m_treePanelScrollPane.getViewport ().removeAll ();
    m_treePanelScrollPane.getViewport ().add(m_tree, null);
    m_tree.setShowsRootHandles (true);
    DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer( );
    renderer.setLeafIcon (NamingViewerImages.NV_CONTEXT_ICON);
    renderer.setOpenIcon (NamingViewerImages.NV_CONTEXT_ICON);
    renderer.setClosedIcon (NamingViewerImages.NV_CONTEXT_ICON);
    m_tree.setCellRenderer (renderer);
    m_tree.getSelectionModel().setSelectionMode (TreeSelectionModel.SINGLE_TREE_SELECTION);
    m_tree.addTreeSelectionListener (this);

    // A new table replaces the old one, so listeners from the previous connection are dropped
    // along with it.
    m_table = new JTable ();
    m_table.getTableHeader().setReorderingAllowed (false);
    m_tablePanelScrollPane.getViewport().removeAll ();
    m_tablePanelScrollPane.getViewport().add (m_table, null);
    m_table.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
    // Add a mouse event to display properties of selected item
    MouseListener mouseListener = new MouseAdapter() {
	public void mouseClicked (MouseEvent e) {
	  if (e.getClickCount () == 2) { // double click
	    showProperties ();
	  }
	}
      };
    m_table.addMouseListener (mouseListener);

    // Increase row height
    if (m_table.getRowHeight () < 20)
      m_table.setRowHeight (20);

    // A single space rather than "", so the label keeps its height in the BorderLayout NORTH slot.
    m_tableHeaderLabel.setText (" ");
  }

  /**
   * Updates the frame components and enables the related actions and data
   */
  private void updateGUI ()
  {
    // Enable buttons
    m_refreshMenuItem.setEnabled (true);
    m_refreshButton.setEnabled (true);

    m_tree.expandPath(new TreePath(m_rootNode));
    m_tree.invalidate ();
    // Sizes the tree pane to the tree's preferred width plus a 10 pixel margin; a 150 pixel wide
    // tree puts the divider at 160.
    m_treeTableSplitPane.setDividerLocation ((int)m_tree.getPreferredSize ().getWidth () + 10);
  }

  /**
   * Connects to the Naming Service
   * 
   * @return true if connection was successful and the GUI is updated; otherwise false
   */
  public boolean connect ()
  {
    // resetGUI below empties m_rootNode and disables the actions before the tree is filled again,
    // so a failed attempt leaves an empty, disabled view.
    Container cont = this.getContentPane ();
    // Show wait cursor while connecting
    cont.setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));

    // Reset GUI
    resetGUI ();
    setTitle ("Naming Viewer");

    //
    // Connect in background
    //
    BackgroundConnect connectTask = new BackgroundConnect (this);
    Thread connectThread = new Thread (connectTask);

    try {
      // run() executes the task on this thread. The thread is never started, so join() returns at
      // once and the task has already finished when isConnected is read.
      connectThread.run ();
      connectThread.join ();
    }
    catch (InterruptedException e) {
      m_logger.error ("Connection thread was interrupted - Exception: " + e.toString ());
    }

    // The title carries host:port only after a successful connect; otherwise it stays "Naming
    // Viewer".
    boolean isConnected = connectTask.isConnected ();
    if (isConnected) {
      updateGUI ();
      setTitle ("Naming Viewer (" + getNSHost () + ":" + getNSPort () + ")");
    }

    cont.setCursor (Cursor.getDefaultCursor ());
    return isConnected;
  }

  /**
   * Composes the Naming Service corbaloc notation
   * @param ssl Indicates whether SSL communication is used or not
   * @return the corbaloc built from the current host and port
   */
  private String getNSCorbaloc (boolean ssl)
  {
    // For host h and port 2809 without SSL this gives "corbaloc:iiop:1.2@h:2809/NameService".
    return "corbaloc:" + (ssl ? "ssliop" : "iiop") + ":1.2@" + m_host + ":" + m_port + "/NameService";
  }

  /**
   * Initializes the ORB
   * The configuration is retrieved and pre-processed
   * 
   * @return true on success and false on failure
   */
  public boolean initORB ()
  {
    // props starts empty. Its only possible entry is the decrypted keystore password, which is
    // handed to ORB.init.
    try {
      Properties props = new Properties ();
      Configuration jacorbConf = JacORBConfiguration.getConfiguration (props, null, false);

      boolean isSsl = jacorbConf.getAttributeAsBoolean ("jacorb.security.support_ssl");
      boolean isKeystorePasswCrypt =  jacorbConf.getAttributeAsBoolean ("jacorb.security.keystore_password_crypt");

      // The password is decrypted only when both SSL and the crypt flag are on. Otherwise the
      // configured value reaches the ORB unchanged.
      if (isSsl && isKeystorePasswCrypt) {
	String jacorbKeystorePassword = jacorbConf.getAttribute ("jacorb.security.keystore_password");
	if (jacorbKeystorePassword != null)
	  props.setProperty ("jacorb.security.keystore_password", JacorbPropsPassCrypt.decrypt (jacorbKeystorePassword));
      }

      // The ORB is created again on every call, and m_rootNc is replaced by the tree build below.
      m_orb = ORB.init (m_args, props);
      createCorbaTree (m_rootNode, getNSCorbaloc (isSsl));

      return true;
    }
    catch (ConfigurationException e) {
      m_logger.error ("Failed to get JacORB configuration - Exception: " + e.toString ());
    }
    catch (Exception e) {
      m_logger.error ("Failed to initialize ORB - Exception: " + e.toString ());
    }
    
    return false;
  }

  /**
   * Invokes the Connect panel to take the Naming Service host/port info
   * Once the info is provided, it invokes the connect frame function
   * @return true on connect success and false on connect failure
   * @see #connect
   */
  public boolean onConnect ()
  {
    // The dialog is modal, so showDialog blocks until the user confirms or cancels.
    ConnectDialog dlg = new ConnectDialog (this, "Connect", true);
    
    // Read default host/port
    Properties lastProps = new Properties ();
    String lastHostPortPropsFile = "NamingViewer.cfg";

    String ecsHome = System.getProperty("ecs.home");
    if (ecsHome != null) {
      // Strips one trailing separator so the path does not get a doubled separator before "etc".
      if (ecsHome.endsWith (File.separator))
	ecsHome = ecsHome.substring (0, ecsHome.length ()-1);

      lastHostPortPropsFile = ecsHome + File.separator + "etc" + File.separator + lastHostPortPropsFile;
    }

    String host = m_host;
    String port = m_port;

    // The saved file is read only on the first prompt. Once m_host and m_port are set, the last
    // values entered are offered instead.
    if (host == null || port == null) {
      try (FileInputStream in = new FileInputStream (lastHostPortPropsFile)) {
	lastProps.load (in);
	host = lastProps.getProperty ("NsHost");
	port = lastProps.getProperty ("NsPort");
      }
      catch (Exception e) { }
    }

    // A missing or unreadable file leaves empty fields, not null ones.
    if (host == null)
      host = "";
    if (port == null)
      port = "";

    dlg.setHostPort (host, port);

    dlg.showDialog ();
    // Cancelling or invalid input ends here without touching m_host and m_port.
    if (!dlg.checkValidity ())
      return false;

    m_host = dlg.getHost ();
    m_port = dlg.getPort ();

    // m_host and m_port are already set at this point, so a failed attempt still leaves them
    // changed.
    if (!connect ()) {
      JOptionPane.showMessageDialog (this, "Failed to connect Naming Service on " + dlg.getHost () + ":" + dlg.getPort (), "Connection Failure", JOptionPane.ERROR_MESSAGE);
      // After a failure the dialog is shown again with the values just tried, until a connect
      // succeeds or the user cancels. Each retry adds a recursion level.
      return onConnect ();
    }

    // Save the good host/port
    try {
      lastProps.setProperty ("NsHost", m_host);
      lastProps.setProperty ("NsPort", m_port);

      // Only a successful connection is saved. Write errors are ignored, so the connection stays
      // usable even if the file cannot be written.
      try (FileOutputStream out = new FileOutputStream (lastHostPortPropsFile)) {
        lastProps.store (out, "Connection Configuration");
      }
    }
    catch (Exception e) { }

    return true;
  }

  /**
   * Naming Viewer main function
   * @param args Command line arguments
   */
  public static void main(String args[]) 
  {
    // This must run before the frame is built, because the constructor fills the static icons that
    // jbInit and the renderers read.
    new NamingViewerImages();
    
    NamingViewerFrame nvFrame = new NamingViewerFrame (args);

    nvFrame.setSize (new Dimension(600, 400));
    
    nvFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    nvFrame.setTitle("Naming Viewer");
    
    nvFrame.setVisible(true);
    
    nvFrame.onConnect ();
  }

  /**
   * Creates the Naming Service tree
   * @param parent The tree parent (context)
   * @param nc The Naming Service node (context)
   * @param listCount The maximum number of bindings to retreive
   * @throws Exception Failed to create the tree
   */
  private void createCorbaTree (NsTreeNode parent, NamingContext nc, int listCount) throws Exception
  {
    BindingListHolder bh = new BindingListHolder ();
    BindingIteratorHolder bi = new BindingIteratorHolder ();

    try {
      // listCount limits only the first batch; the rest comes through the iterator in bi.
      nc.list (listCount, bh, bi);

      // bh is set to null once the iterator is exhausted, which ends the loop.
      while (bh != null) {
	Binding[] bl = bh.value;

	for (int i=0; i<bl.length; i++) {
	  int lastNameComp = bl[i].binding_name.length - 1;

	  // A context appears both as a child node in the tree and as a row in its parent's table. It
	  // is then walked recursively.
	  if (bl[i].binding_type == BindingType.ncontext) {
	    NsTreeNode node = new NsTreeNode (1, bl[i].binding_name[lastNameComp].id, bl[i].binding_name[lastNameComp].kind);
	    parent.add (node);
	    parent.addObject (bl[i]);
	    NamingContext nextNc = NamingContextHelper.narrow (nc.resolve (bl[i].binding_name));
	    createCorbaTree (node, nextNc, listCount);
	  }
	  else
	    parent.addObject (bl[i]);
	}
      
	// next_n refills bh with up to listCount more bindings and returns false when nothing is left.
	if (bi.value != null && bi.value.next_n (listCount, bh))
	  continue;
	else
	  bh = null;
      }
    }
    catch (NO_IMPLEMENT e) {
      // The list is retried with a doubled batch size while listCount is at most 400: 100, then
      // 200, 400 and 800, after which the error stands.
      m_logger.error ("Failed to list context " + nc.toString () + " with CORBA NO_IMPLEMENT exception " + e.toString ());

      // Try again with a doubled list size
      if (listCount <= 400)
	createCorbaTree (parent, nc, 2*listCount);
    }
    catch (Exception e) {
      m_logger.error ("Failed to list context " + nc.toString () + "\n" + e.toString ());
    }
  }

  /**
   * Creates the Naming Service tree
   * @param parent The tree parent (context)
   * @param corbaloc The Naming Service corbaloc (host:port)
   * @throws Exception Failed to create the tree
   * @see #createCorbaTree
   */
  private void createCorbaTree (NsTreeNode parent, String corbaloc) throws Exception
  {
    org.omg.CORBA.Object allObj = m_orb.string_to_object (corbaloc);
    m_rootNc = NamingContextHelper.narrow (allObj);
    
    // Create Naming Service tree
    createCorbaTree (parent, m_rootNc, 100);
  }

  /**
   * Implements the tree selection listener
   * When a node is selected, the respective table model is retrieved and represented
   * The function also enables/disables the frame buttons and menu items
   */
  public void valueChanged(TreeSelectionEvent e) 
  {
    NsTreeNode node = (NsTreeNode)m_tree.getLastSelectedPathComponent ();
    if (node == null)
      return;

    m_tableHeaderLabel.setText (node.getFullName () + " :");

    NsTableModel tableModel = new NsTableModel (node.getObjects ());
    m_table.setModel (tableModel);
    // Column 0 gets the table width minus column 1's minimum width, so Kind stays narrow.
    m_table.getColumnModel ().getColumn (0).setPreferredWidth (m_table.getWidth () - m_table.getColumnModel ().getColumn (1).getMinWidth ());

    TreePath treePath = m_tree.getSelectionPath ();

    // Path count includes the Root node; for Root/A/B the count is 3, pathNb 2, and the array has
    // 3 slots: A, B and one for the selected object.
    int pathNb = treePath.getPathCount () - 1; // Get rid of ROOT
    m_selFullName = new NameComponent [pathNb + 1]; // incl. selected object

    // When Root itself is selected, pathNb is 0 and only the object slot exists.
    if (pathNb > 0) { // Get rid of ROOT
      m_selFullName [pathNb - 1] = new NameComponent (node.getName(), node.getKind ());
      NsTreeNode parent = (NsTreeNode)node.getParent ();
      // Steps back past the selected node's own slot to the parent's slot: for Root/A/B, B went to
      // index 1 and A goes to index 0.
      pathNb -= 2; // Get rid of ROOT
      while (parent != null && pathNb >= 0) {
	m_selFullName [pathNb] = new NameComponent (parent.getName(), parent.getKind ());
	--pathNb;
	parent = (NsTreeNode)parent.getParent ();
      }
    }

    //
    // Renderer for the objects
    //
    m_table.getColumnModel ().getColumn (0).setCellRenderer (m_nsRenderer);

    // The properties actions follow the table selection: enabled while a row is selected, disabled
    // when it is empty.
    // setModel keeps the selection model: a new one drops the listener of the last selected node.
    DefaultListSelectionModel rowSM = new DefaultListSelectionModel ();
    rowSM.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
    m_table.setSelectionModel (rowSM);
    rowSM.addListSelectionListener (new ListSelectionListener () {
	public void valueChanged (ListSelectionEvent e) {
	  //Ignore extra messages.
	  if (e.getValueIsAdjusting ()) return;

	  ListSelectionModel lsm = (ListSelectionModel)e.getSource ();
	  if (lsm.isSelectionEmpty ()) {
	    m_propertiesMenuItem.setEnabled (false);
	    m_propertiesButton.setEnabled (false);
	  } else {
	    m_propertiesMenuItem.setEnabled (true);
	    m_propertiesButton.setEnabled (true);
	  }
	}
      });
  }
}
