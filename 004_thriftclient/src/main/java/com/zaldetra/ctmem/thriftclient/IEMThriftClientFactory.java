/*
 * Declares how callers obtain ready-to-use Thrift client stubs. There is one getter per remote
 * service, and each returns that service's generated Client type or throws TTransportException
 * when transport setup fails. A caller picks a service by calling its getter and then invokes that
 * service's remote methods on the returned stub. The setters at the end take connection settings:
 * a URL prefix, a read timeout, a connect timeout and a configuration object. The interface leaves
 * it to the implementation to apply them to the stubs it returns.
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

import org.apache.thrift.transport.TTransportException;

/**
 * Implementations decide whether a getter builds a fresh stub or reuses one; the interface only
 * fixes the return type per service. Adding a service therefore means adding one getter here and
 * in every implementation.
 */
public interface IEMThriftClientFactory {
	/**
	 * The getters below share one shape: no arguments, a generated Client of the named Thrift
	 * service as result, and TTransportException as the only checked exception. A caller must
	 * handle that exception at every call.
	 */
	EMSystemConfiguration.Client getSystemConfigurationClient()
			throws TTransportException;

	CTMRepository.Client getCTMRepositoryClient() throws TTransportException;

	CallbackRepository.Client getCallbackRepositoryClient()
			throws TTransportException;
	
	/**
	 * CallbackRepository_B is a distinct Thrift service with its own generated Client type, not an
	 * overload of the CallbackRepository getter above.
	 */
	CallbackRepository_B.Client getCallbackRepository_BClient()
			throws TTransportException;

	ViewpointRepository.Client getViewpointRepositoryClient()
			throws TTransportException;

	ViewpointOperations.Client getViewpointOperationsClient()
			throws TTransportException;

	ViewpointPlayer.Client getViewpointPlayerClient() throws TTransportException;

	UserSession.Client getUserSessionClient() throws TTransportException;

	SchedEntityFieldsDesc.Client getSchedEntityFieldsDescClient()
			throws TTransportException;

	CommAdmin.Client getCommAdminClient() throws TTransportException;

	UserData.Client getUserDataClient() throws TTransportException;

	UsersManager.Client getUsersManagerClient() throws TTransportException;

	DefinitionItem.Client getDefinitionItemClient() throws TTransportException;

	Workload.Client getWorkloadClient() throws TTransportException;

	AlertsManager.Client getAlertsManagerClient() throws TTransportException;

	XMLDistributor.Client getXMLDistributorClient() throws TTransportException;

	FoldersAndJobsDefinition.Client getFoldersAndJobsDefinitionClient()
			throws TTransportException;

	WorkspacesDefinition.Client getWorkspacesDefinitionClient()
			throws TTransportException;

	CalendarsDefinition.Client getCalendarsDefinitionClient()
			throws TTransportException;

	SystemInfo.Client getSystemInfoClient() throws TTransportException;

	ViewpointDefinition.Client getViewpointDefinitionClient()
			throws TTransportException;

	FoldersAndJobsHistory.Client getFoldersAndJobsHistoryClient()
			throws TTransportException;

	SelfServiceDefinition.Client getSelfServiceDefinitionClient()
			throws TTransportException;

	ServicesRepository.Client getServicesRepositoryClient()
			throws TTransportException;

	ServerInfo.Client getServerInfoClient() throws TTransportException;

	BimAPI.Client getBimAPIClient() throws TTransportException;

	BSMCommon.Client getBSMCommonClient() throws TTransportException;

	WebServerStatus.Client getWebServerStatusClient() throws TTransportException;

	XMLInvoker.Client getXMLInvokerClient() throws TTransportException;

	/**
	 * This getter and the four after it leave the Client suffix out of their names, yet each still
	 * returns the generated Client stub of its service.
	 */
	ForecastReqSubmitter.Client getForecastReqSubmitter()
			throws TTransportException;

	ForecastGraph.Client getForecastGraph()
			throws TTransportException;

	ForecastGraphFactory.Client getForecastGraphFactory()
			throws TTransportException;

	TablePlan.Client getTablePlan() throws TTransportException;

	ForecastService.Client getForecastService() throws TTransportException;

	BimTestInterface.Client getBimTestInterfaceClient()
			throws TTransportException;

	MftAPI.Client getMftAPIClient() throws TTransportException;

	ArchiveAPI.Client getArchiveAPIClient() throws TTransportException;

	B2BConf.Client getB2BConfClient() throws TTransportException;

	/**
	 * The two Kafka getters likewise leave out the Client suffix while returning Client stubs.
	 */
	KafkaAdapter.Client getKafkaAdapter() throws TTransportException;

	KafkaCallback.Client getKafkaCallback() throws TTransportException;

	/**
	 * set the server's address URL prefix: protocol + host + path...
	 */
	void setURLPrefix(String urlPrefix);

	/**
	 * set the client's timeout
	 */
	public void setTimeout(int timeout);

	/**
	 * This is separate from setTimeout above; the interface states no unit for either value and
	 * leaves that to the implementation.
	 */
	public void setConnectionTimeout(int connectionTimeout);

	/**
	 * The configuration arrives here as a whole object beside the individual setters, so an
	 * implementation may receive its settings either way.
	 */
	public void setConfigObj(EMThriftClientConf configObj);
}
