/*
 * Describes one computer by host name, domain, IP address and operating system, plus an optional
 * numeric id. The no-argument constructor fills these from the running host through LicenseUtils
 * and JVM system properties. The five-argument constructor takes them from the caller and rejects
 * any null. Equality and hashing use the five descriptive fields and leave the id out.
 */
package com.belvidex.anvil.kernel;

import com.belvidex.anvil.kernel.utils.LicenseUtils;

import java.io.Serializable;
import java.net.InetAddress;

public class Machine implements Serializable {

    static final long serialVersionUID = -4539177467251710145L;

    private String _hostName;

    private String _domain;

    /**
     * Neither constructor sets this; it stays null until setId is called, and equals and hashCode
     * ignore it.
     */
    private Long _id;

    private String _ip;

    private String _osName;

    private String _osVersion;


    /**
     * Describes the machine this JVM runs on; host name and domain come from LicenseUtils, the OS
     * fields from the os.name and os.version properties.
     */
    public Machine() {
        _hostName = LicenseUtils.getHostName();
        _domain = LicenseUtils.getDomain();

        InetAddress localIp = LicenseUtils.getLocalInetAddress();
        // getHostAddress gives the address as text, for example a dotted IPv4 string, so _ip is
        // stored the same way as the ip argument of the other constructor.
        _ip = localIp.getHostAddress();

        _osName = System.getProperty("os.name");
        _osVersion = System.getProperty("os.version");
    }

    /**
     * Each argument is checked in turn, so the first null among them decides the exception
     * message; an instance built here has all five descriptive fields non-null.
     */
    public Machine(String hostName,
                   String domain,
                   String ip,
                   String osName,
                   String osVersion) {

        if (hostName==null) {
            throw new IllegalArgumentException("Argument: hostName should not be null.");
        }
        if (domain==null) {
            throw new IllegalArgumentException("Argument: domain should not be null.");
        }
        if (osName==null) {
            throw new IllegalArgumentException("Argument: osName should not be null.");
        }
        if (osVersion==null) {
            throw new IllegalArgumentException("Argument: osVersion should not be null.");
        }
        if (ip==null) {
            throw new IllegalArgumentException("Argument: ip should not be null.");
        }
        _hostName = hostName;
        _domain = domain;
        _ip = ip;
        _osName = osName;
        _osVersion = osVersion;

    }

    public String getHostName() {
        return _hostName;
    }

    public String getDomain() {
        return _domain;
    }

    public String getIp() {
        return _ip;
    }

    public String getOsName() {
        return _osName;
    }

    public String getOsVersion() {
        return _osVersion;
    }

    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        _id = id;
    }

    /**
     * Two machines are equal when the domain, host name, IP and both OS fields match; two fields
     * that are both null also count as a match, and ids that differ do not matter.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Machine)) return false;

        final Machine machine = (Machine) o;

        if (_domain != null ? !_domain.equals(machine._domain) : machine._domain != null) return false;
        if (_hostName != null ? !_hostName.equals(machine._hostName) : machine._hostName != null) return false;
        if (_ip != null ? !_ip.equals(machine._ip) : machine._ip != null) return false;
        if (_osName != null ? !_osName.equals(machine._osName) : machine._osName != null) return false;
        if (_osVersion != null ? !_osVersion.equals(machine._osVersion) : machine._osVersion != null) return false;

        return true;
    }

    /**
     * Folds the same five fields as equals, multiplying by 29 at each step, so equal machines get
     * equal hashes; a null field adds 0, and with all five null the result is 0.
     */
    public int hashCode() {
        int result;
        result = (_hostName != null ? _hostName.hashCode() : 0);
        result = 29 * result + (_domain != null ? _domain.hashCode() : 0);
        result = 29 * result + (_ip != null ? _ip.hashCode() : 0);
        result = 29 * result + (_osName != null ? _osName.hashCode() : 0);
        result = 29 * result + (_osVersion != null ? _osVersion.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Each field goes on its own tab-indented line, with the text fields in single quotes, so
        // a null shows as 'null'.
        final String idPart = "\n\t_id=" + _id;
        final String hostNamePart = "\n\t_hostName='" + _hostName + "'";
        final String domainPart = "\n\t_domain='" + _domain + "'";
        final String ipPart = "\n\t_ip='" + _ip + "'";
        final String osNamePart = "\n\t_osName='" + _osName + "'";
        final String osVersionPart = "\n\t_osVersion='" + _osVersion + "'";

        return super.toString() + "{" + idPart + "," + hostNamePart + "," + domainPart + "," + ipPart + "," +
                osNamePart + "," + osVersionPart + "\n}";
    }
}
