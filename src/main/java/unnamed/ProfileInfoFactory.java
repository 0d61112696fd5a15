/*
 * A provider that returns the profileInfo field of the ProfileHolder obtained from the wrapped
 * provider on each get call. The module argument is accepted but not stored.
 */
package unnamed;

public final class ProfileInfoFactory implements Provider2 {
    public final Provider3<ProfileHolder> provider;

    public ProfileInfoFactory(ProfileModule module, Provider3<ProfileHolder> provider) {
        this.provider = provider;
    }

    public static ProfileInfoFactory of(ProfileModule module, Provider3<ProfileHolder> provider) {
        return new ProfileInfoFactory(module, provider);
    }

    @Override
    public final Object get() {
        ProfileInfo profileInfo = this.provider.get().profileInfo;
        ly2.b(profileInfo, "Cannot return null from a non-@Nullable @Provides method");
        return profileInfo;
    }
}
