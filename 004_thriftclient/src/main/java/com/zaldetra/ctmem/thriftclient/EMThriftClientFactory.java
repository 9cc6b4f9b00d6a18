/*
 * Builds clients of the EM server's Thrift services. Each getter passes a service name and the
 * matching generated Client constructor to client(). client() opens a new HTTP transport at the
 * URL prefix followed by that name and wraps it in the binary protocol. The prefix and both
 * timeouts live in fields that client() reads on every call, so setters change only clients
 * created afterwards. setURLPrefix has to come before the first getter. No client or transport is
 * cached: each getter call returns a new, independent client that the caller owns.
 */
package com.zaldetra.ctmem.thriftclient;

import com.zaldetra.ctmem.thrift.AlertsManager;
import com.zaldetra.ctmem.thrift.ArchiveAPI;
import com.zaldetra.ctmem.thrift.B2BConf;
import com.zaldetra.ctmem.thrift.BSMCommon;
import com.zaldetra.ctmem.thrift.BimAPI;
import com.zaldetra.ctmem.thrift.BimTestInterface;
import com.zaldetra.ctmem.thrift.CTMRepository;
import com.zaldetra.ctmem.thrift.CalendarsDefinition;
import com.zaldetra.ctmem.thrift.CallbackRepository;
import com.zaldetra.ctmem.thrift.CallbackRepository_B;
import com.zaldetra.ctmem.thrift.CommAdmin;
import com.zaldetra.ctmem.thrift.DefinitionItem;
import com.zaldetra.ctmem.thrift.EMSystemConfiguration;
import com.zaldetra.ctmem.thrift.FoldersAndJobsDefinition;
import com.zaldetra.ctmem.thrift.FoldersAndJobsHistory;
import com.zaldetra.ctmem.thrift.ForecastGraph;
import com.zaldetra.ctmem.thrift.ForecastGraphFactory;
import com.zaldetra.ctmem.thrift.ForecastReqSubmitter;
import com.zaldetra.ctmem.thrift.ForecastService;
import com.zaldetra.ctmem.thrift.KafkaAdapter;
import com.zaldetra.ctmem.thrift.KafkaCallback;
import com.zaldetra.ctmem.thrift.MftAPI;
import com.zaldetra.ctmem.thrift.SchedEntityFieldsDesc;
import com.zaldetra.ctmem.thrift.SelfServiceDefinition;
import com.zaldetra.ctmem.thrift.ServerInfo;
import com.zaldetra.ctmem.thrift.ServicesRepository;
import com.zaldetra.ctmem.thrift.SystemInfo;
import com.zaldetra.ctmem.thrift.TablePlan;
import com.zaldetra.ctmem.thrift.UserData;
import com.zaldetra.ctmem.thrift.UserSession;
import com.zaldetra.ctmem.thrift.UsersManager;
import com.zaldetra.ctmem.thrift.ViewpointDefinition;
import com.zaldetra.ctmem.thrift.ViewpointOperations;
import com.zaldetra.ctmem.thrift.ViewpointPlayer;
import com.zaldetra.ctmem.thrift.ViewpointRepository;
import com.zaldetra.ctmem.thrift.WebServerStatus;
import com.zaldetra.ctmem.thrift.Workload;
import com.zaldetra.ctmem.thrift.WorkspacesDefinition;
import com.zaldetra.ctmem.thrift.XMLDistributor;
import com.zaldetra.ctmem.thrift.XMLInvoker;

import java.util.function.Function;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.THttpClient;
import org.apache.thrift.transport.TTransportException;

/**
 * Hands out a client of each EM server service, over HTTP(S) at the URL prefix followed by the
 * service name, with the binary protocol.
 */
public class EMThriftClientFactory implements IEMThriftClientFactory {
	/**
	 * Starts empty, and client() does not add anything, so until setURLPrefix is called a getter
	 * would use the bare service name, such as "Workload", as its URL. EMThriftSession sets this
	 * to ServerURL plus "/".
	 */
	private String _urlPrefix = "";
	/**
	 * Copied from ThriftClientSessionsFactory once, when the factory is built; later changes there
	 * do not reach this factory, but setTimeout does.
	 */
	private int _timeout = ThriftClientSessionsFactory.getClientTimeout();
	/**
	 * Passed to createHttpClient before the read timeout, in that argument order.
	 */
	private int _connectionTimeout = ThriftClientSessionsFactory.getClientConnectionTimeout();
	private EMThriftClientConf _configObj = null;

	private <T> T client(String serviceName, Function<TProtocol, T> clientOfProtocol) throws TTransportException {
		THttpClient transport = new THttpClient(_urlPrefix + serviceName,
				ThriftClientSessionsFactory.createHttpClient(_connectionTimeout, _timeout));
		// Nothing is sent here; the transport sends a request only when a call on the returned
		// client flushes it. The server has to speak the binary protocol at this URL.
		return clientOfProtocol.apply(new TBinaryProtocol(transport));
	}

	/**
	 * The path segment comes from this string literal, not from the class, so a renamed service
	 * needs the literal changed too.
	 */
	public EMSystemConfiguration.Client getSystemConfigurationClient() throws TTransportException {
		return client("EMSystemConfiguration", EMSystemConfiguration.Client::new);
	}

	public CTMRepository.Client getCTMRepositoryClient() throws TTransportException {
		return client("CTMRepository", CTMRepository.Client::new);
	}

	public CallbackRepository.Client getCallbackRepositoryClient() throws TTransportException {
		return client("CallbackRepository", CallbackRepository.Client::new);
	}

	/**
	 * The underscore is kept as is, giving a URL ending in "/CallbackRepository_B".
	 */
	public CallbackRepository_B.Client getCallbackRepository_BClient() throws TTransportException {
		return client("CallbackRepository_B", CallbackRepository_B.Client::new);
	}

	public ViewpointRepository.Client getViewpointRepositoryClient() throws TTransportException {
		return client("ViewpointRepository", ViewpointRepository.Client::new);
	}

	public ViewpointOperations.Client getViewpointOperationsClient() throws TTransportException {
		return client("ViewpointOperations", ViewpointOperations.Client::new);
	}

	public ViewpointPlayer.Client getViewpointPlayerClient() throws TTransportException {
		return client("ViewpointPlayer", ViewpointPlayer.Client::new);
	}

	/**
	 * Unlike the other getters, nothing links this client to EMThriftSession's session token; each
	 * call still opens its own transport.
	 */
	public UserSession.Client getUserSessionClient() throws TTransportException {
		return client("UserSession", UserSession.Client::new);
	}

	public SchedEntityFieldsDesc.Client getSchedEntityFieldsDescClient() throws TTransportException {
		return client("SchedEntityFieldsDesc", SchedEntityFieldsDesc.Client::new);
	}

	public CommAdmin.Client getCommAdminClient() throws TTransportException {
		return client("CommAdmin", CommAdmin.Client::new);
	}

	public UserData.Client getUserDataClient() throws TTransportException {
		return client("UserData", UserData.Client::new);
	}

	public UsersManager.Client getUsersManagerClient() throws TTransportException {
		return client("UsersManager", UsersManager.Client::new);
	}

	public DefinitionItem.Client getDefinitionItemClient() throws TTransportException {
		return client("DefinitionItem", DefinitionItem.Client::new);
	}

	public Workload.Client getWorkloadClient() throws TTransportException {
		return client("Workload", Workload.Client::new);
	}

	public AlertsManager.Client getAlertsManagerClient() throws TTransportException {
		return client("AlertsManager", AlertsManager.Client::new);
	}

	/**
	 * EMThriftSession calls getXMLInvokerClient, not this getter, for its register and unregister
	 * requests.
	 */
	public XMLDistributor.Client getXMLDistributorClient() throws TTransportException {
		return client("XMLDistributor", XMLDistributor.Client::new);
	}

	public FoldersAndJobsDefinition.Client getFoldersAndJobsDefinitionClient() throws TTransportException {
		return client("FoldersAndJobsDefinition", FoldersAndJobsDefinition.Client::new);
	}

	public WorkspacesDefinition.Client getWorkspacesDefinitionClient() throws TTransportException {
		return client("WorkspacesDefinition", WorkspacesDefinition.Client::new);
	}

	public CalendarsDefinition.Client getCalendarsDefinitionClient() throws TTransportException {
		return client("CalendarsDefinition", CalendarsDefinition.Client::new);
	}

	public SystemInfo.Client getSystemInfoClient() throws TTransportException {
		return client("SystemInfo", SystemInfo.Client::new);
	}

	public ViewpointDefinition.Client getViewpointDefinitionClient() throws TTransportException {
		return client("ViewpointDefinition", ViewpointDefinition.Client::new);
	}

	public FoldersAndJobsHistory.Client getFoldersAndJobsHistoryClient() throws TTransportException {
		return client("FoldersAndJobsHistory", FoldersAndJobsHistory.Client::new);
	}

	public SelfServiceDefinition.Client getSelfServiceDefinitionClient() throws TTransportException {
		return client("SelfServiceDefinition", SelfServiceDefinition.Client::new);
	}

	public ServicesRepository.Client getServicesRepositoryClient() throws TTransportException {
		return client("ServicesRepository", ServicesRepository.Client::new);
	}

	public ServerInfo.Client getServerInfoClient() throws TTransportException {
		return client("ServerInfo", ServerInfo.Client::new);
	}

	public BimAPI.Client getBimAPIClient() throws TTransportException {
		return client("BimAPI", BimAPI.Client::new);
	}

	public BSMCommon.Client getBSMCommonClient() throws TTransportException {
		return client("BSMCommon", BSMCommon.Client::new);
	}

	public WebServerStatus.Client getWebServerStatusClient() throws TTransportException {
		return client("WebServerStatus", WebServerStatus.Client::new);
	}

	/**
	 * EMThriftSession calls this twice per activate, once for the password policy and once for the
	 * request, so each of those calls runs over a separate transport.
	 */
	public XMLInvoker.Client getXMLInvokerClient() throws TTransportException {
		return client("XMLInvoker", XMLInvoker.Client::new);
	}

	/**
	 * This getter and the four after it omit the "Client" suffix from their names, but they behave
	 * the same: a new Client per call.
	 */
	public ForecastReqSubmitter.Client getForecastReqSubmitter() throws TTransportException {
		return client("ForecastReqSubmitter", ForecastReqSubmitter.Client::new);
	}

	public ForecastGraph.Client getForecastGraph() throws TTransportException {
		return client("ForecastGraph", ForecastGraph.Client::new);
	}

	public ForecastGraphFactory.Client getForecastGraphFactory() throws TTransportException {
		return client("ForecastGraphFactory", ForecastGraphFactory.Client::new);
	}

	public TablePlan.Client getTablePlan() throws TTransportException {
		return client("TablePlan", TablePlan.Client::new);
	}

	public ForecastService.Client getForecastService() throws TTransportException {
		return client("ForecastService", ForecastService.Client::new);
	}

	/**
	 * Reached at prefix plus "BimTestInterface", like any other service; no getter checks whether
	 * the server offers the name.
	 */
	public BimTestInterface.Client getBimTestInterfaceClient() throws TTransportException {
		return client("BimTestInterface", BimTestInterface.Client::new);
	}

	public MftAPI.Client getMftAPIClient() throws TTransportException {
		return client("MftAPI", MftAPI.Client::new);
	}

	public ArchiveAPI.Client getArchiveAPIClient() throws TTransportException {
		return client("ArchiveAPI", ArchiveAPI.Client::new);
	}

	public B2BConf.Client getB2BConfClient() throws TTransportException {
		return client("B2BConf", B2BConf.Client::new);
	}

	/**
	 * The Kafka services follow the same pattern: the path segments are "KafkaAdapter" and
	 * "KafkaCallback".
	 */
	public KafkaAdapter.Client getKafkaAdapter() throws TTransportException {
		return client("KafkaAdapter", KafkaAdapter.Client::new);
	}

	public KafkaCallback.Client getKafkaCallback() throws TTransportException {
		return client("KafkaCallback", KafkaCallback.Client::new);
	}

	/**
	 * Stored as given, with no slash added. Clients made earlier keep the old URL because their
	 * transport holds it.
	 */
	public void setURLPrefix(String urlPrefix) {
		_urlPrefix = urlPrefix;
	}

	/**
	 * Affects only clients created after the call; existing transports keep the HTTP client they
	 * were built with.
	 */
	public void setTimeout(int timeout) {
		_timeout = timeout;
	}

	/**
	 * Same rule as setTimeout: only clients created after the call see the new value.
	 */
	public void setConnectionTimeout(int connectionTimeout) {
		_connectionTimeout = connectionTimeout;
	}

	public void setConfigObj(EMThriftClientConf configObj) {
		_configObj = configObj;
	}
}
