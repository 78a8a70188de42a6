/*
 * Holds one parsed service's settings and exposes them through Discoverable. The constructor
 * copies each ServiceSpec field by cast and passes appData through
 * ConnectionClickListener.sanitize. refresh uses the launch fields and the context to start the
 * app. getDescription packs the lists into bitmask fields of a new Endpoint on every call.
 */
package app.config;

import android.content.Context;
import android.content.Intent;

import app.device2.Discoverable;

import app.discovery.AccessLevel;
import app.discovery.BitFlag;
import app.discovery.EncryptionType;
import app.discovery.Endpoint;

import core.ServiceRegistry;

import model.ServiceSpec;

import transport2.ConnectionClickListener;
import transport2.Logger;


import java.util.List;
import org.apache.thrift.TEnum;

public final class ServiceDescription implements Discoverable
{

	//Service ID
	public final String serviceId;
	/**
	 * These three lists must be non-null, because getDescription calls size on each. Their
	 * elements must be AccessLevel, EncryptionType and BitFlag respectively, because toArray fills
	 * arrays of those types.
	 */
	public final List accessLevels;
	public final List securityLevels;
	public final List flags;
	public final Short version;
	public final String serviceDescription;

	public final String launchAction;
	public final String launchService;
	public final Context context;
	public final String packageName;

	public ServiceDescription(ServiceSpec builder) {
		this.serviceId = (String) builder.sid;

		this.accessLevels = (List) builder.accessLevels;
		this.securityLevels = (List) builder.securities;
		this.flags = (List) builder.flags;
		this.version = (Short) builder.version;
		this.serviceDescription = ConnectionClickListener.sanitize((String) builder.appData, "ServiceDescription");

		this.launchAction = (String) builder.startAction;
		this.launchService = (String) builder.startService;
		this.context = (Context) builder.context;
		this.packageName = (String) builder.packageName;
	}

	@Override
	public String getName() {
		// Reports the owning package name, not the service id; getId gives the sid.
		return packageName;
	}

	@Override
	public void refresh()
	{
		// Chooses the launch path. With neither custom target set, the package's default launch
		// intent is used. When both are set, launchAction wins over launchService.
		if (launchAction == null && launchService == null) {
			Logger.info("ServiceDescription", "Launching " + packageName + " with default launch intent", null);
			// The package manager gives null when the package has no launch activity, and then
			// nothing is started.
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			if (intent != null) {
				context.startActivity(intent);
			}
		} else if (launchAction != null) {
			Logger.info("ServiceDescription", "Launching " + packageName + " with custom action launch " + launchAction, null);
			Intent launch = new Intent();
			// NEW_TASK is required when starting an activity from a context that is not an
			// Activity.
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launch.setClassName(packageName, launchAction);

			context.startActivity(launch);
		} else {
			Logger.info("ServiceDescription", "Launching " + packageName + " with custom service launch " + launchService, null);
			Intent launch = new Intent();
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launch.setClassName(packageName, launchService);

			context.startService(launch);
		}
	}

	@Override
	public Endpoint getDescription()
	{
		Endpoint service = new Endpoint();
		service.sid = serviceId;

		// Empty lists leave the field and its issetVector bit untouched, so it is sent as unset.
		if (accessLevels.size() != 0) {
			service.accessLevel = ServiceRegistry.toBitmask((TEnum[]) accessLevels.toArray(new AccessLevel[accessLevels.size()]));
			// issetVector indexes: 0 access level, 1 security, 2 flags, 3 version.
			service.issetVector[0] = true;
		}

		if (securityLevels.size() != 0) {
			service.security = ServiceRegistry.toBitmask((TEnum[]) securityLevels.toArray(new EncryptionType[securityLevels.size()]));
			service.issetVector[1] = true;
		}

		if (flags.size() != 0) {
			service.flags = ServiceRegistry.toBitmask((TEnum[]) flags.toArray(new BitFlag[flags.size()]));
			service.issetVector[2] = true;
		}

		if (version != null) {
			service.version = version;
			service.issetVector[3] = true;
		}

		service.appData = serviceDescription;

		return service;
	}

	@Override
	public String getId()
	{
		// Builds a whole Endpoint only to read sid, so the result equals serviceId.
		return getDescription().sid;
	}
}
