/*
 * Drives the naming viewer against a naming service started in-process on a free port, with one
 * invoker bound under host "gsrhost". Calls that open a dialog, such as onConnect, do not return
 * while it is up. whileShown therefore runs them on a thread of their own, returns the dialog once
 * it shows and leaves a FutureTask to await after the dialog is closed. ecs.home points at a
 * temporary folder so that the saved connection settings can be read back.
 */
package com.zaldetra.ctmem.NamingViewer.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CosNaming.Binding;

import com.zaldetra.ctmem.standin.GSRStandIn;

public class NamingViewerFrameTest
{
	static int port;
	static File ecsHome;

	@BeforeClass
	public static void startNamingService() throws Throwable
	{
		// Binding port 0 lets the system pick an unused port; the socket is closed again so the
		// naming service can take it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		GSRStandIn.startNameService(port);
		GSRStandIn.bindInvoker(port, "gsrhost", new GSRStandIn());
		ecsHome = Files.createTempDirectory("ecs").toFile();
		// etc under ecs.home is where NamingViewer.cfg turns up, as read back in the connect test.
		new File(ecsHome, "etc").mkdir();
		System.setProperty("ecs.home", ecsHome.getPath());
		new NamingViewerImages();
	}

	/** Runs the call on its own thread and waits for a dialog of the given class to show up. */
	static <T extends JDialog> T whileShown(Callable<?> call, Class<T> dialogClass, FutureTask<?>[] task) throws Exception
	{
		task[0] = new FutureTask<Object>(call::call);
		new Thread(task[0]).start();
		// 200 checks 50 ms apart give the dialog about ten seconds to appear.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (dialogClass.isInstance(w) && w.isShowing())
					return dialogClass.cast(w);
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + dialogClass.getSimpleName() + " shown");
	}

	static String texts(Container c)
	{
		StringBuilder sb = new StringBuilder();
		for (Component child : c.getComponents()) {
			if (child instanceof JTextComponent)
				sb.append(((JTextComponent) child).getText()).append('\n');
			if (child instanceof Container)
				sb.append(texts((Container) child));
		}
		return sb.toString();
	}

	static NsTreeNode child(NsTreeNode node, String name)
	{
		for (int i = 0; i < node.getChildCount(); i++) {
			if (((NsTreeNode) node.getChildAt(i)).getName().equals(name))
				return (NsTreeNode) node.getChildAt(i);
		}
		throw new AssertionError("no context " + name + " under " + node.getFullName());
	}

	@Test
	public void connectShowsTreeTableAndProperties() throws Exception
	{
		NamingViewerFrame frame = new NamingViewerFrame(new String[0]);
		FutureTask<?>[] connect = new FutureTask<?>[1];
		ConnectDialog dlg = whileShown(frame::onConnect, ConnectDialog.class, connect);
		SwingUtilities.invokeAndWait(() -> {
			dlg.setHostPort("127.0.0.1", String.valueOf(port));
			dlg.m_okButton.doClick();
		});
		// The result is read only after OK has closed the dialog; TRUE means the connection was
		// made.
		assertEquals(Boolean.TRUE, connect[0].get());

		// Each level of the bound name is a tree node, walked here from the root down to GSR.
		NsTreeNode gsr = child(child(child(child(frame.m_rootNode, "BMC Software"), "ECS"), "gsrhost"), "GSR");
		assertEquals("Root/BMC Software/ECS/gsrhost/GSR", gsr.getFullName());
		SwingUtilities.invokeAndWait(() -> frame.m_tree.setSelectionPath(new TreePath(gsr.getPath())));
		// Selecting a context fills the table with its bindings, and the GSR context holds exactly
		// one: XMLInvoker.
		assertEquals(1, frame.m_table.getRowCount());
		assertEquals("XMLInvoker", ((Binding) frame.m_table.getValueAt(0, 0)).binding_name[0].id);

		SwingUtilities.invokeAndWait(() -> frame.m_table.setRowSelectionInterval(0, 0));
		assertTrue(frame.m_propertiesButton.isEnabled());
		FutureTask<?>[] show = new FutureTask<?>[1];
		// showProperties must run on the event thread, but it is called from the helper's thread
		// through invokeAndWait because it does not return while the IORDialog is shown.
		IORDialog ior = whileShown(() -> { SwingUtilities.invokeAndWait(frame::showProperties); return null; }, IORDialog.class, show);
		String shown = texts(ior.getContentPane());
		// The dialog is hidden before the checks, so a failed check does not leave it open.
		SwingUtilities.invokeAndWait(() -> ior.setVisible(false));
		assertTrue(shown, shown.contains("IOR:"));
		assertTrue(shown, shown.contains("IDL:DALDANEX/XMLInvoker:1.0"));

		Properties saved = new Properties();
		saved.load(new FileInputStream(new File(ecsHome, "etc/NamingViewer.cfg")));
		assertEquals("127.0.0.1", saved.getProperty("NsHost"));
		assertEquals(String.valueOf(port), saved.getProperty("NsPort"));

		// Refresh reconnects to the same service and rebuilds the tree, so the top context is
		// found again.
		SwingUtilities.invokeAndWait(() -> frame.m_refreshButton.doClick());
		assertNotNull(child(frame.m_rootNode, "BMC Software"));
		frame.dispose();
	}

	@Test
	public void portFieldTakesDigitsUpTo65535()
	{
		PortTextField field = new PortTextField();
		field.setText("12a3");
		assertEquals("123", field.getText());
		field.setText("65535");
		assertEquals("65535", field.getText());
		field.setText("65536");
		assertEquals("5536", field.getText());
	}

	@Test
	public void connectDialogStaysInvalidWithoutHostOrPort() throws Exception
	{
		ConnectDialog dlg = new ConnectDialog();
		// Each pair leaves the host or the port empty, and OK then shows a message dialog instead
		// of accepting.
		for (String[] hostPort : new String[][] { { "", "2809" }, { "localhost", "" } }) {
			dlg.setHostPort(hostPort[0], hostPort[1]);
			FutureTask<?>[] ok = new FutureTask<?>[1];
			JDialog message = whileShown(() -> { SwingUtilities.invokeAndWait(dlg.m_okButton::doClick); return null; }, JDialog.class, ok);
			SwingUtilities.invokeAndWait(() -> message.setVisible(false));
			ok[0].get();
			assertFalse(dlg.checkValidity());
		}
		dlg.setHostPort("localhost", "2809");
		// With both fields filled no message appears, so OK can be clicked straight from the test
		// thread.
		dlg.m_okButton.doClick();
		assertTrue(dlg.checkValidity());
		assertEquals("localhost", dlg.getHost());
	}
}
