package com.obderex.ERA_EDTA_2015.Model;

/**
 * The delegate as the user table holds it. It is the same entity as Delegates; this adds the
 * names and int forms of the table's columns where Delegates uses others.
 */
public class User extends Delegates {

	public User() {

	}

	/**
	 * These are aliases only: either name goes through the same Delegates accessor.
	 */
	public String getInstitution() {
		return getInstitutions();
	}

	public void setInstitution(String institution) {
		setInstitutions(institution);
	}

	public String getAddress1() {
		return getAddress_1();
	}

	public void setAddress1(String address1) {
		setAddress_1(address1);
	}

	public String getAddress2() {
		return getAddress_2();
	}

	public void setAddress2(String address2) {
		setAddress_2(address2);
	}

	public int getIs_registered() {
		return getIsregistered();
	}

	public void setIs_registered(int is_registered) {
		setIsregistered(is_registered);
	}

	/**
	 * The int overloads store the text form, so 3 becomes "3", because Delegates takes these
	 * values as strings.
	 */
	public void setId_group(int id_group) {
		setId_group(String.valueOf(id_group));
	}

	public void setId_title(int id_title) {
		setId_title(String.valueOf(id_title));
	}

	public void setId_degree(int id_degree) {
		setId_degree(String.valueOf(id_degree));
	}

	public void setBadge(int badge) {
		setBadge(String.valueOf(badge));
	}

	public void setId_payment(int id_payment) {
		setId_payment(String.valueOf(id_payment));
	}

}
