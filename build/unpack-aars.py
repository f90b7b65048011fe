#!/usr/bin/env python3
"""Turns the AAR dependencies into something Maven can compile and Robolectric can run.

Run by the pom (exec-maven-plugin, generate-sources) after maven-dependency-plugin has copied the AARs:
  target/aars/*.aar       AARs of the main class path (compile and runtime scope)
  target/aars-test/*.aar  AARs of every scope; those not in target/aars are test-only (androidx.test:monitor)

It then
  1. unzips each AAR's classes.jar (and libs/*.jar) into target/classes, test-only ones into
     target/test-classes, keeping META-INF/*.kotlin_module so Kotlin sees top-level functions;
  2. copies each AAR's res/ to target/aar-res/<name>, rewriting `<id name="x"/>` to
     `<item type="id" name="x"/>` (aapt v1 rejects the short form), and reads the package of its manifest;
  3. runs aapt v1: R classes of com.elsadex.cadence and of every AAR package (plus app.ipg and app.ui)
     into target/generated-sources/r, the compiled resources into target/resources.ap_;
     with the BuildConfig class that Android builds generate beside R;
  4. writes com/android/tools/test_config.properties into target/test-classes, with absolute paths,
     which is how Robolectric finds the resources and the manifest.
Usage: unpack-aars.py <basedir> <targetdir>
"""
import io
import os
import re
import shutil
import subprocess
import sys
import xml.etree.ElementTree as ET
import zipfile

APP_PACKAGE = 'com.elsadex.cadence'
EXTRA_APP_PACKAGES = ['app.ipg', 'app.ui']
FRAMEWORK_RES = '/usr/share/android-framework-res/framework-res.apk'
SHORT_ID = re.compile(r'<id\s+name="([^"]+)"\s*(?:/>|>\s*</id>)')


def aars_in(folder):
    if not os.path.isdir(folder):
        return {}
    return {f[:-4]: os.path.join(folder, f) for f in sorted(os.listdir(folder)) if f.endswith('.aar')}


def keep(name):
    """Whether a class-jar entry belongs on the class path."""
    if name.endswith('/') or name == 'module-info.class' or name.endswith('/module-info.class'):
        return False
    if name.startswith('META-INF/'):
        base = name[len('META-INF/'):]
        if base == 'MANIFEST.MF' or re.search(r'\.(SF|RSA|DSA|EC)$', base):
            return False
    return True


def unzip_jar(data, dest):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.infolist():
            if not keep(entry.filename):
                continue
            out = os.path.join(dest, entry.filename)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, 'wb') as f:
                f.write(jar.read(entry))


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                unzip_jar(z.read(name), dest)


def manifest_package(aar):
    with zipfile.ZipFile(aar) as z:
        if 'AndroidManifest.xml' not in z.namelist():
            return None
        root = ET.fromstring(z.read('AndroidManifest.xml'))
    return root.get('package') or None


def copy_res(aar, dest):
    """Extracts res/ of the AAR into dest/res; returns that folder, or None when the AAR has no resources."""
    res_dir = os.path.join(dest, 'res')
    shutil.rmtree(dest, ignore_errors=True)
    found = False
    with zipfile.ZipFile(aar) as z:
        for entry in z.infolist():
            name = entry.filename
            if not name.startswith('res/') or name.endswith('/'):
                continue
            parts = name.split('/')
            if len(parts) != 3:
                continue
            data = z.read(entry)
            if parts[1].startswith('values') and name.endswith('.xml'):
                data = SHORT_ID.sub(r'<item type="id" name="\1"/>', data.decode('utf-8')).encode('utf-8')
            out = os.path.join(dest, name)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, 'wb') as f:
                f.write(data)
            found = True
    return res_dir if found else None


def signature(aars):
    return '\n'.join(f'{name} {os.path.getsize(path)}' for name, path in sorted(aars.items()))


def newest_mtime(paths):
    newest = 0.0
    for p in paths:
        if os.path.isdir(p):
            for dirpath, _, files in os.walk(p):
                newest = max([newest, os.path.getmtime(dirpath)] +
                             [os.path.getmtime(os.path.join(dirpath, f)) for f in files])
        elif os.path.exists(p):
            newest = max(newest, os.path.getmtime(p))
    return newest


def read(path):
    try:
        with open(path) as f:
            return f.read()
    except OSError:
        return None


def write(path, text):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w') as f:
        f.write(text)


def main(basedir, target):
    basedir, target = os.path.abspath(basedir), os.path.abspath(target)
    classes = os.path.join(target, 'classes')
    test_classes = os.path.join(target, 'test-classes')
    res_root = os.path.join(target, 'aar-res')
    r_dir = os.path.join(target, 'generated-sources', 'r')
    ap_file = os.path.join(target, 'resources.ap_')
    manifest = os.path.join(basedir, 'src', 'main', 'AndroidManifest.xml')
    app_res = os.path.join(basedir, 'src', 'main', 'res')
    app_assets = os.path.join(basedir, 'src', 'main', 'assets')

    main_aars = aars_in(os.path.join(target, 'aars'))
    test_aars = {k: v for k, v in aars_in(os.path.join(target, 'aars-test')).items() if k not in main_aars}

    # 1 + 2: classes and resources, redone only when the set of AARs changed
    stamp = os.path.join(target, 'aar-res', '.stamp')
    sig = signature(main_aars) + '\n--test--\n' + signature(test_aars)
    unpacked = read(stamp) == sig and os.path.isdir(classes) and os.path.isdir(test_classes)
    packages, res_dirs = [], []
    for name, aar in main_aars.items():
        if not unpacked:
            unpack_classes(aar, classes)
            res = copy_res(aar, os.path.join(res_root, name))
        else:
            res = os.path.join(res_root, name, 'res')
            res = res if os.path.isdir(res) else None
        if res:
            res_dirs.append(res)
        pkg = manifest_package(aar)
        if pkg and pkg != APP_PACKAGE and pkg not in packages:
            packages.append(pkg)
    if not unpacked:
        for aar in test_aars.values():
            unpack_classes(aar, test_classes)
        write(stamp, sig)

    # 3: aapt, rerun when any input is newer than its output
    inputs = [manifest, app_res, app_assets, stamp]
    if not os.path.exists(ap_file) or not os.path.isdir(r_dir) or newest_mtime(inputs) > os.path.getmtime(ap_file):
        shutil.rmtree(r_dir, ignore_errors=True)
        os.makedirs(r_dir)
        extra = packages + [p for p in EXTRA_APP_PACKAGES if p not in packages]
        cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
               '-M', manifest, '-S', app_res]
        if os.path.isdir(app_assets):
            cmd += ['-A', app_assets]
        for res in res_dirs:
            cmd += ['-S', res]
        cmd += ['-I', FRAMEWORK_RES, '-J', r_dir, '-F', ap_file, '--extra-packages', ':'.join(extra)]
        run = subprocess.run(cmd, capture_output=True, text=True)
        if run.returncode != 0:
            sys.stderr.write(run.stdout + run.stderr)
            sys.stderr.write('aapt failed (exit %d)\n' % run.returncode)
            return 1
        write(os.path.join(r_dir, *APP_PACKAGE.split('.'), 'BuildConfig.java'),
              f'package {APP_PACKAGE};\n\npublic final class BuildConfig {{\n'
              '    public static final String BUILD_TYPE = "debug";\n}\n')

    # 4: where Robolectric finds the resources
    props = ''.join(f'{k}={v}\n' for k, v in [
        ('android_resource_apk', ap_file),
        ('android_merged_manifest', manifest),
        ('android_custom_package', APP_PACKAGE),
    ]).replace('\\', '\\\\')
    config = os.path.join(test_classes, 'com', 'android', 'tools', 'test_config.properties')
    if read(config) != props:
        write(config, props)

    print(f'[aars] {len(main_aars)} AARs ({len(res_dirs)} with resources), {len(test_aars)} test-only; '
          f'R for {APP_PACKAGE} and {len(packages) + len(EXTRA_APP_PACKAGES)} extra packages')
    return 0


if __name__ == '__main__':
    if len(sys.argv) != 3:
        sys.exit(__doc__)
    sys.exit(main(sys.argv[1], sys.argv[2]))
