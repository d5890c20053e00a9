/*
 * Resolves a template id in clsGlobal.dtTemplate to its display icon and name; an unknown id gives
 * the launcher icon or "".
 */
package com.evnetec.cn.smarthomeclient;

public class clsWizardManager {

	/**
	 * 按智能项目取它的图标
	 * @param TemplateId
	 * @return
	 */
	public static int GetIcon(int TemplateId) {
		int WizardIcon = R.drawable.ic_launcher;
		clsDataTable.DataRow dr = clsGlobal.dtTemplate.Find(TemplateId);
		if (dr != null)
		{
			// When TemplateScheduleStatus is "A" the icon key is offset by 10, e.g. TemplateIcon 3
			// looks up mapWizardIcon key 13; otherwise it looks up key 3.
			if (dr.GetData("TemplateScheduleStatus").equals("A")) {
				WizardIcon = clsGlobal.mapImage.get(clsGlobal.mapWizardIcon.get((Integer) dr.GetData("TemplateIcon") + 10)).intValue();
			} else {
				WizardIcon = clsGlobal.mapImage.get(clsGlobal.mapWizardIcon.get(dr.GetData("TemplateIcon"))).intValue();
			}
		}
		
		return WizardIcon;
	}
	
	/**
	 * 按智能项目主键取它的描述
	 * @param TemplateId
	 * @return
	 */
	public static String GetName(int TemplateId) {
		String WizardName = "";
		clsDataTable.DataRow dr = clsGlobal.dtTemplate.Find(TemplateId);
		if (dr != null)
		{
			WizardName = dr.GetData("TemplateName").toString();
		}
		
		return WizardName;
	}
	
}
