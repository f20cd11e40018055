/*
 * Plain data holder for a single delegate record. It holds an id, names, badge and rfid, a set of
 * int-coded markers, group, title, degree, country, payment and transaction references, a postal
 * address, email, certificate, a registration marker and a date. The full constructor fills all
 * twenty-nine fields in declaration order. The no-argument constructor leaves the ints at 0 and
 * the strings null. Each field has a getter and a setter that copy values straight through without
 * checks.
 */
package com.obderex.ERA_EDTA_2015.Model;

public class Delegates
{
	/**
	 * Defaults to 0 when the object is built with the no-argument constructor.
	 */
	private int		delegate_id;
	private String	name;
	private String  last_name;
	private String 	badge;
	private String	rfid;
	/**
	 * These visit_*, is_era_member and reg_emats values are ints, not booleans, and any int,
	 * including a negative one, is accepted, so what a value means is up to the code that reads
	 * it.
	 */
	private int 	visit_shire;
	private int		visit_dke;
	private int		visit_dsa;
	private int		is_era_member;
	private int		visit_shs;
	private int		visit_app;
	private int 	reg_emats;
	/**
	 * The id_* references are Strings except id_country, which is an int, so callers must not
	 * assume one type across them.
	 */
	private String	id_group;
	private String	id_title;
	private String	id_degree;
	private int		id_country;
	private String	id_payment;
	private String	id_transaction;
	private String	dept;
	private String	institutions;
	/**
	 * Address parts are free text; zip is a String, which keeps leading zeros such as "01234" that
	 * an int would drop.
	 */
	private String  address_1;
	private	String  address_2;
	private String	zip;
	private String	city;
	private String	state;
	private String  email;
	private String	certificate;
	/**
	 * The registration marker is an int like the visit markers and has no boolean view.
	 */
	private int		isregistered;
	/**
	 * The date is kept as unparsed text.
	 */
	private String  date;

	public Delegates(){
	}
	/**
	 * Parameters follow field order exactly, which is the only way positions map to fields. Many
	 * neighbouring Strings, such as address_1, address_2, zip, city and state, can be swapped by
	 * mistake without any compile error.
	 */
	public Delegates(int	_delegate_id,
			String	_name,
			String  _last_name,
			String 	_badge,
			String	_rfid,
			int 		_visit_shire,
			int		_visit_dke,
			int		_visit_dsa,
			int		_is_era_member,
			int		_visit_shs,
			int		_visit_app,
			int 	_reg_emats,
			String	_id_group,
			String	_id_title,
			String	_id_degree,
			int		_id_country,
			String	_id_payment,
			String	_id_transaction,
			String	_dept,
			String	_institutions,
			String	_address_1,
			String	_address_2,
			String	_zip,
			String	_city,
			String	_state,
			String  _email,
			String	_certificate,
			int		_isregistered,
			String  _date){

		// Straight assignment with no copying, trimming or null checks.
		this.delegate_id   = _delegate_id;
		this.name=_name;
		this.last_name = _last_name;
		this.badge=_badge;
		this.rfid = _rfid;
		this.visit_shire= _visit_shire;
		this.visit_dke= _visit_dke;
		this.visit_dsa = _visit_dsa;
		this.is_era_member=_is_era_member;
		this.visit_shs=_visit_shs;
		this.visit_app = _visit_app;
		this.reg_emats=_reg_emats;
		this.id_group=_id_group;
		this.id_title=_id_title;
		this.id_degree=_id_degree;
		this.id_country=_id_country;
		this.id_payment=_id_payment;
		this.id_transaction=_id_transaction;
		this.dept=_dept;
		this.institutions = _institutions;
		this.address_1 = _address_1;
		this.address_2 = _address_2;
		this.zip = _zip;
		this.city = _city;
		this.state = _state;
		this.email = _email;
		this.certificate = _certificate;
		this.isregistered = _isregistered;
		this.date = _date;
	}

	public int getDelegate_id() {
		return delegate_id;
	}

	public void setDelegate_id(int delegate_id) {
		this.delegate_id = delegate_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public String getBadge() {
		return badge;
	}

	public void setBadge(String badge) {
		this.badge = badge;
	}

	public String getRfid() {
		return rfid;
	}

	public void setRfid(String rfid) {
		this.rfid = rfid;
	}

	public int getVisit_shire() {
		return visit_shire;
	}

	public void setVisit_shire(int visit_shire) {
		this.visit_shire = visit_shire;
	}

	public int getVisit_dke() {
		return visit_dke;
	}

	public void setVisit_dke(int visit_dke) {
		this.visit_dke = visit_dke;
	}

	public int getVisit_dsa() {
		return visit_dsa;
	}

	public void setVisit_dsa(int visit_dsa) {
		this.visit_dsa = visit_dsa;
	}

	public int getIs_era_member() {
		return is_era_member;
	}

	public void setIs_era_member(int is_era_member) {
		this.is_era_member = is_era_member;
	}

	public int getVisit_shs() {
		return visit_shs;
	}

	public void setVisit_shs(int visit_shs) {
		this.visit_shs = visit_shs;
	}

	public int getVisit_app() {
		return visit_app;
	}

	public void setVisit_app(int visit_app) {
		this.visit_app = visit_app;
	}

	public int getReg_emats() {
		return reg_emats;
	}

	public void setReg_emats(int reg_emats) {
		this.reg_emats = reg_emats;
	}

	public String getId_group() {
		return id_group;
	}

	public void setId_group(String id_group) {
		this.id_group = id_group;
	}

	public String getId_title() {
		return id_title;
	}

	public void setId_title(String id_title) {
		this.id_title = id_title;
	}

	public String getId_degree() {
		return id_degree;
	}

	public void setId_degree(String id_degree) {
		this.id_degree = id_degree;
	}

	/**
	 * Returns an int, while the other id_* getters return Strings.
	 */
	public int getId_country() {
		return id_country;
	}

	public void setId_country(int id_country) {
		this.id_country = id_country;
	}

	public String getId_payment() {
		return id_payment;
	}

	public void setId_payment(String id_payment) {
		this.id_payment = id_payment;
	}

	public String getId_transaction() {
		return id_transaction;
	}

	public void setId_transaction(String id_transaction) {
		this.id_transaction = id_transaction;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getInstitutions() {
		return institutions;
	}

	public void setInstitutions(String institutions) {
		this.institutions = institutions;
	}

	public String getAddress_1() {
		return address_1;
	}

	public void setAddress_1(String address_1) {
		this.address_1 = address_1;
	}

	public String getAddress_2() {
		return address_2;
	}

	public void setAddress_2(String address_2) {
		this.address_2 = address_2;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	public int getIsregistered() {
		return isregistered;
	}

	public void setIsregistered(int isregistered) {
		this.isregistered = isregistered;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
