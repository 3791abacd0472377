/*
 * Holds the network addresses the app's requests use, as string constants built once when the
 * class is initialized. A fixed host (IP, aliased as baseUrl) and a path prefix (API) are joined
 * to endpoint paths by plain concatenation. A few entries, such as queryCity and the kba lookups,
 * include the host and are complete URLs. Most are built from API alone and hold only a path
 * starting with "/weixinappapi", so the scheme and host must be supplied elsewhere before use.
 * There are no methods, and the only mutable state is the non-final fields.
 */
package com.health.zc.commonlibrary.constants;

/**
 * Declares only static fields, assigned in textual order during class initialization, so each
 * initializer may read only fields declared above it, as every one here does.
 */
public class NetConstants {
    /**
     * Scheme, host and "/api" with no trailing slash; every path joined to it brings its own
     * leading slash, so a trailing slash here would yield "api//weixinappapi".
     */
    public static final String IP ="https://clinic.example/api";

    /**
     * An alias of IP. Both are static final and set from constant expressions, so they are
     * compile-time constants, as are API, queryCity and HOST_IMG. Other classes that read them
     * embed the value when compiled, and those classes must be recompiled to see a change.
     */
    public static final String baseUrl = IP;
    public static final String API = "/weixinappapi";
    /**
     * 查询城市code
     */
    public static final String queryCity = baseUrl + API + "/kba/province/provinceCityList";
    //---------------------------------------------------------------------------------------

    //oss服务器地址
    public static final String HOST_IMG = "https://media.example/";



    //版本更新请求路径
    public static String checkVersion = baseUrl + "/";
    //查询症状
    public static String findSymptom = baseUrl + API+ "/kba/inqcon/findKbaoOperateSymptomKnowledgeByPostionType";
    //查询职别
    public static String findPositionEnum = baseUrl + API+ "/kba/inqcon/findPositionEnum";
    //查询远程门诊
    public static String findRemoteClinic = baseUrl + API+ "/kba/doctor/remote/clinic/findRemoteClinicById";
    //查询远程门诊
    public static String findPageRemoteClinicList = baseUrl + API+ "/kba/doctor/remote/clinic/findPageRemoteClinicListByUid";
    /**
     * This and every field after it is built from API only, so currency evaluates to the
     * host-relative "/weixinappapi/zchealth/currencySendSmsMsgCode". checkVersion above skips API
     * entirely and is just baseUrl plus "/". Like all fields from checkVersion on, it is
     * non-final. Reassigning it at run time changes only this field, since each concatenation ran
     * once at class load.
     */
    public static String currency = API + "/zchealth/currencySendSmsMsgCode";
    //问诊
    public static String createInqCon = API + "/zchealth/inqcon/createInqCon";
    //查询问诊内容详情
    public static String findWxInqCon = API + "/zchealth/inqcon/findWxInqConById";
    //查询处方单
    public static String prescriptionInqCon = API + "/zchealth/clinic/findPrescriptionByInqConId";
    //查询处方单
    public static String prescriptionClinic = API + "/zchealth/clinic/findPrescriptionByClinicId";
    //发送消息
    public static String sendMessage = API + "/zchealth/chatRoom/sendMessage";
    //根据会话id查询消息
    public static String findWxChatPage = API + "/zchealth/inqcon/findWxChatPage";
    /**
     * Shares the "/zchealth/inqcon" group with createInqCon and findWxChatPage above and resolves
     * to "/weixinappapi/zchealth/inqcon/uploadOperateFiles".
     */
    public static String uploadOperateFiles = API + "/zchealth/inqcon/uploadOperateFiles";

    //查询医助分配的医生
    public static String findDoctorPage = API + "/zchealth/registration/findDoctorPage";
    //查询首页推荐医生
    public static String findHomeRecommendDoctor = API + "/zchealth/doctor/findHomePageRecommmendDoctor";

    //查询一级科室
    public static String findLevelOneDepartment = API + "/zchealth/registration/findDictionDtoByhospitalId";
    //查询bannner
    public static String findBannerPage = API + "/zchealth/internetHospital/findInternetHospitalBannerDtoByHospitalId";

    public static String findAllHospitalPage = API + "/zchealth/registration/findAllHospitalPage";
    //查询医院资讯
    public static String findNewsEntityPage = API + "/zchealth/internet/findKbaoHospitalNewsEntityPage";
    //查询医院菜单列表
    public static String findHospitalMenu = API + "/zchealth/internetHospital/findHospitalMenuList";
    //字典类型查询字典列表
    public static String findKbawDictionDto = API + "/zchealth/registration/findByDictType";
    public static String findDictionByDictTypeAndAppid = API + "/zchealth/registration/findKbawDictionDtoByDictTypeAndAppid";
    //查询日期
    public static String findDate = API + "/zchealth/registration/findDate";
    //查询医生
    public static String findByDoctorId = API + "/zchealth/registration/findByDoctorId";
    //insert方法
    public static String insertRegister = API + "/zchealth/registration/insertRegist";
    //分页查询
    public static String findPage = API + "/zchealth/registration/findMyGhpage";
    //预约详情
    public static String findWxAppointmentInfo = API + "/zchealth/registration/findWxAppointmentRegistrationEntityDtoById";
    /**
     * 会诊录音等是否关注
     */
    public static String findAtention = API + "/zchealth/deman/findAtention";


    public static String findDefaultPerson = API + "/zchealth/member/findDefaultPerson";

    //我
    public static String doctorMemberRelation = API + "/zchealth/myInf/doctorMemberRelation";
    //根据id查询信息
    public static String findUser = API + "/zchealth/myInf/findUser";

    //电子会诊
    public static String inquisitionList = API + "/zchealth/myinq/findPageByMap";
    /**
     * Sits directly under "/zchealth" with no feature group, like updateRead, sendMsg and
     * findMyMessBoxPage further down, giving "/weixinappapi/zchealth/deleteMess".
     */
    public static String deleteMess = API + "/zchealth/deleteMess";
    public static String findArticleByFollow = API + "/zchealth/myInf/findArticleByFollow";
    public static String findConcernDoctorListByUid = API + "/zchealth/myInf/findKbadConcernDoctorListByUid";
    public static String collectOrdelete = API + "/zchealth/lectureattention/collectOrdelete";
    public static String findLectureStatus = API + "/zchealth/lectureattention/findLecttureStatusByType";
    public static String findLectureByOrder = API + "/zchealth/lectureorde/findLectureByOrder";

    public static String lectureCreateOrder = API + "/zchealth/lectureorde/createOrder";

    /**
     * Uses "/online/opening/clinic" instead of "/zchealth", so it resolves to
     * "/weixinappapi/online/opening/clinic/findDictByType" while still sharing the API prefix.
     */
    public static String findDictByType = API + "/online/opening/clinic/findDictByType";
    public static String createOreder = API + "/zchealth/order/createOreder";
    public static String findOrderExamineById = API + "/zchealth/prescription/findOrderExamineById";
    public static String findOrderExamineList = API + "/zchealth/prescription/findOrderExamineList";

    public static String findEvaluateList = API + "/zchealth/evaluation/findEvaluateListByDoctorId";
    public static String findEvalua = API + "/zchealth/evaluation/findEvaluateTotalByDoctorId";
    public static String findAmtByDoctorId = API + "/zchealth/order/findAmtByDoctorId";
    public static String findHospitalSatisfaction = API + "/zchealth/internetHospital/findHospitalSatisfaction";
    public static String inserHospitalSatisfaction = API + "/zchealth/internetHospital/inserHospitalSatisfaction";
    public static String findDoctorAppointment = API + "/zchealth/internetHospital/findDoctorAppointment";
    public static String sendSMSByRegister = API + "/zchealth/sendSMSByRegister";
    public static String findLevelOneDepartmentByAppid = API + "/zchealth/registration/findLevelOneDepartmentByAppid";

    public static String findDoctorByClinicId = API + "/zchealth/doctor/findDoctorDtoListByClinicId";
    public static String findDoctorDtoByClinicId = API + "/zchealth/doctor/findDoctorDtoByClinicId";
    public static String findDoctorById = API + "/zchealth/inqcon/findDoctorById";
    public static String findDoctorByAccid = API + "/zchealth/inqcon/findDoctorByAccid";
    public static String findDoctorByKbawFindDoctorVo = API + "/zchealth/inqcon/findDoctorByKbawFindDoctorVo";
    public static String findDoctorByMainSuit = API + "/zchealth/inqcon/findDoctorByMainsuit";

    public static String feedback = API + "/zchealth/myInf/insertFeedback";
    public static String findPageByArticleId = API + "/zchealth/article/findPageArticleByArticleId";
    public static String addConcern = API + "/zchealth/article/insertConcernByArticleId";
    public static String delConcern = API + "/zchealth/article/deleteConcernByArticleId";



    public static String findMapByMemberId = API + "/zchealth/report/findMapByMemberId";
    public static String findMapByMemberIdAndType = API + "/zchealth/report/findMapByMemberIdAndType";

    public static String findHosInfo = API + "/zchealth/internet/findHosIntroduction";
    public static String insertWxAppMember = API + "/zchealth/member/insertAndDecideRealations";
    public static String updateWxAppMember = API + "/zchealth/member/updateAndDecideRealations";
    public static String findMemberList = API + "/zchealth/member/findWxMemberDtoByUidByHospitalId";
    public static String findMemberById = API + "/zchealth/member/findMemberById";
    public static String delMemberById = API + "/zchealth/member/delMemberById";
    /**
     * The member health-card entries (findHealthCards, applyForHealthCard, bindOrCancel,
     * addMemerCard) share "/zchealth/member" with the member CRUD entries above. Path case is kept
     * exactly as written, e.g. bindOrCancel ends in "bindOrcancel".
     */
    public static String findHealthCards = API + "/zchealth/member/findHealthCards";
    public static String applyForHealthCard = API + "/zchealth/member/applyForHealthCard";
    public static String bindOrCancel = API + "/zchealth/member/bindOrcancel";
    public static String addMemerCard = API + "/zchealth/member/addMemerCard";
    public static String findChatRoomPage = API + "/zchealth/chatRoom/findChatRoomPage";
    public static String deleteMessByChatId = API + "/zchealth/deleteMessByChatId";
    public static String addRoomById = API + "/zchealth/chatRoom/addRoomById";
    public static String updateRead = API + "/zchealth/updateRead";
    public static String findSpecialDeptList = API + "/zchealth/internet/findSpecialDeptDtoList";
    public static String findSpecialDeptInfo = API + "/zchealth/internet/findKbaoHospitalDepartmentsEntity";
    public static String findAllSpecialDeptList = API + "/zchealth/internet/findAllSpecialDeptDtoList";

    public static String findMedicalCardDto = API + "/zchealth/member/findWxMedicalCardDto";
    /**
     * The "/zchealth/reipe" entries are interleaved with entries from other groups. Order has no
     * effect, since each field is an independent string.
     */
    public static String findWxReipPage = API + "/zchealth/reipe/findHospitalPayment";
    public static String findPaymentDetail = API + "/zchealth/reipe/findHospitalPaymentDetail";
    public static String findMyMessBoxPage = API + "/zchealth/findMyMessBoxPage";
    public static String sendMsg = API + "/zchealth/sendMsg";
    public static String interimCallback = API + "/zchealth/order/interimCallback";
    public static String reipeCreateOrder = API + "/zchealth/reipe/createOrder";

    public static String findOfficePaymnt = API + "/zchealth/reipe/findReipe";
    public static String findMtByTechnologyId = API + "/zchealth/reipe/findZchdMedicalTechnologyApplicationDetailsByTechnologyId";
    public static String findNationality = API + "/zchealth/dentification/findNationality";
    /**
     * Ends with a slash, so a value concatenated onto it becomes the last path segment:
     * orderCancel + "42" gives "/weixinappapi/wxapp/appointment/item/registration/cancel/42".
     * appointInfo, appointRegistration, delAppointment, reschedule and findWxEvaluate work the
     * same way. Appending a value that itself starts with "/" would give a double slash.
     */
    public static String orderCancel = API + "/wxapp/appointment/item/registration/cancel/";
    //预约项目
    public static String appointment = API + "/appointment/item/page";
    /**
     * The appointment item entries (appointment, appointInfo, appointDate, appointDateDetails)
     * omit both "/zchealth" and "/wxapp", e.g. appointDate is
     * "/weixinappapi/appointment/item/resource/date". The registration entries below insert
     * "/wxapp" after API.
     */
    public static String appointInfo = API + "/appointment/item/findByid/";
    public static String appointDate = API + "/appointment/item/resource/date";
    public static String appointDateDetails = API + "/appointment/item/resource/dateDetails";
    public static String appointCreate = API + "/wxapp/appointment/item/registration/create";
    public static String appointPage = API + "/wxapp/appointment/item/registration/page";
    public static String appointRegistration = API + "/wxapp/appointment/item/registration/findByid/";
    public static String delAppointment = API + "/wxapp/appointment/item/registration/delete/";
    public static String reschedule = API + "/wxapp/appointment/item/registration/reschedule/";
    public static String serviceTime = API + "/zchealth/order/findStartServiceTimeByServiceId";
    public static String applyRefund = API + "/zchealth/order/applyRefund";
    /**
     * Built from the same literal as applyRefund, so the two hold equal strings. As separate
     * non-final fields, reassigning one leaves the other unchanged.
     */
    public static String orapplyRefund = API + "/zchealth/order/applyRefund";
    public static String updateIred = API + "/zchealth/inqcon/updateIredByServiceId";
    public static String findWxEvaluate = API + "/zchealth/evaluation/findWxEvaluate/";
    /**
     * The demand entries share the "/zchealth/deman" group with findAtention above;
     * findLectureDemandPage resolves to "/weixinappapi/zchealth/deman/findLectureDemandPage".
     */
    public static String findLectureDemandPage = API + "/zchealth/deman/findLectureDemandPage";
    public static String findLectureDemandById = API + "/zchealth/deman/findLectureDemandById";
    public static String insertDemandComment = API + "/zchealth/deman/insertDemandComment";
    public static String pageList = API + "/zchealth/lecture/replies/pagelist";

    public static String sendSMSByLogin = API + "/zchealth/sendSMSByLogin";
    /**
     * The login and account entries (sendSMSByLogin through userSendMsgCode) sit directly under
     * "/zchealth", e.g. userLogin is "/weixinappapi/zchealth/login". They need a host joined in
     * front like every API-only field.
     */
    public static String userLogin = API + "/zchealth/login";
    public static String userRegister = API + "/zchealth/insert";
    public static String userResetPassword = API + "/zchealth/updateForgetPassword";
    public static String userSendMsgCode = API + "/zchealth/sendSMS";
    public static String findProtocol = API + "/zchealth/protocol/findById";
    public static String evaluationFindList = API + "/zchealth/evaluationlable/findList";
    public static String insertWxEvaluate = API + "/zchealth/evaluation/insertWxEvaluate";
    public static String findWxArticlePage = API + "/zchealth/article/findKbawWxArticleDtoPage";
    public static String findAgreement = API + "/zchealth/dischargefollowup/findAgreementByDischargeFollowUpVo";
    public static String findProtocolVo = API + "/zchealth/protocol/findByKbawProtocolVo";
    /**
     * The medicine-reminder entries share "/zchealth/medicine/remind"; updateStatus resolves to
     * ".../remind/updateStatust", with the path spelled as written rather than matching the field
     * name.
     */
    public static String findKbawMedicineRemindDtoById = API + "/zchealth/medicine/remind/findKbawMedicineRemindDtoById";
    public static String insertMedicineRemind = API + "/zchealth/medicine/remind/insertWxMedicineRemind";
    public static String updateMedicineRemind = API + "/zchealth/medicine/remind/updateWxMedicineRemind";
    public static String findClinicPage = API + "/zchealth/medicine/remind/findClinicPage";
    public static String findMRemindDtoByUid = API + "/zchealth/medicine/remind/findKbawMedicineRemindDtoByUid";
    public static String updateStatus = API + "/zchealth/medicine/remind/updateStatust";
    public static String delMedicineRemind = API + "/zchealth/medicine/remind/deleteWxMedicineRemind";

    /**
     * The receiver-address entries share "/zchealth/user/addr", e.g. findAddressByUid is
     * "/weixinappapi/zchealth/user/addr/findWxReceiverAddressByUid".
     */
    public static String insertWxReceiverAddress = API + "/zchealth/user/addr/insertWxReceiverAddress";
    public static String findWxReceiverAddressDtoById = API + "/zchealth/user/addr/findWxReceiverAddressDtoById";
    public static String updateWxReceiverAddress = API + "/zchealth/user/addr/updateWxReceiverAddress";
    public static String deleteReceiverAddress = API + "/zchealth/user/addr/deleteWxReceiverAddress";
    public static String findAddressByUid = API + "/zchealth/user/addr/findWxReceiverAddressByUid";
    public static String findStatusByUid = API + "/zchealth/user/addr/findStatusByUid";

    public static String findWxMemberClinicByMap = API + "/zchealth/clinic/findWxMemberClinicByMap";
    public static String findDistributionFeeListByVo = API + "/zchealth/prescription/findDistributionFeeListByVo";
    public static String findPharmacy = API + "/zchealth/prescription/findPharmacy";
    public static String findLogistics = API + "/zchealth/drugorder/findLogisticsByVo";
    public static String takeDeliveryGoods = API + "/zchealth/drugorder/takeDeliveryGoods";
    /**
     * The drug-order entries (findLogistics, takeDeliveryGoods, toPayment) share
     * "/zchealth/drugorder". toPayment resolves to "/weixinappapi/zchealth/drugorder/toPayment"
     * and, like its neighbours, carries no host.
     */
    public static String toPayment = API + "/zchealth/drugorder/toPayment";

    //教育专划
    public static String queryEducationArticle = API + "/zchealth/education/article/findByDoctorEducationArticleVo";
}
