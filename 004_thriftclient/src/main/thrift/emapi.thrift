// Thrift services of the EM server that the client layer (com.zaldetra.ctmem.thriftclient) reaches
// over HTTP, each at ServerURL + "/" + service name. Java code is generated at build time.
namespace java com.zaldetra.ctmem.thrift

// The answer of GetPwdPolicy: the password policy (0 clear text, 1 and 2 digest), the session id
// and the challenge that the digest is built with.
struct GetPwdPolicyResponse {
  1: i32 policy,
  2: string sessionId,
  3: string challenge
}

// Sends EM/API XML requests and returns the XML replies.
service XMLInvoker {
  string IDL_Invoke(1: string xmlRequest),
  GetPwdPolicyResponse IDL_GetPwdPolicy()
}

// The other services of the EM server; the client layer hands out their clients, no EM/API call
// uses their methods.
service AlertsManager {}
service ArchiveAPI {}
service B2BConf {}
service BSMCommon {}
service BimAPI {}
service BimTestInterface {}
service CTMRepository {}
service CalendarsDefinition {}
service CallbackRepository {}
service CallbackRepository_B {}
service CommAdmin {}
service DefinitionItem {}
service EMSystemConfiguration {}
service FoldersAndJobsDefinition {}
service FoldersAndJobsHistory {}
service ForecastGraph {}
service ForecastGraphFactory {}
service ForecastReqSubmitter {}
service ForecastService {}
service KafkaAdapter {}
service KafkaCallback {}
service MftAPI {}
service SchedEntityFieldsDesc {}
service SelfServiceDefinition {}
service ServerInfo {}
service ServicesRepository {}
service SystemInfo {}
service TablePlan {}
service UserData {}
service UserSession {}
service UsersManager {}
service ViewpointDefinition {}
service ViewpointOperations {}
service ViewpointPlayer {}
service ViewpointRepository {}
service WebServerStatus {}
service Workload {}
service WorkspacesDefinition {}
service XMLDistributor {}
