// Stand-in for Landlord's plug-in interface.
package biz.princeps.landlord.api;

public interface ILandLord {

    IWorldGuardManager getWGManager();
}
